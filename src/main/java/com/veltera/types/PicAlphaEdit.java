/*
 * Stores an alphanumeric edited item directly in the shared byte memory, between curOffset and the
 * cached end. The expanded picture string drives the writes: X, A and 9 positions take source
 * bytes in order, while B, / and 0 positions always receive a space, a slash and a zero.
 * Figurative fills go through setAll, and values go through set(byte[],int,int,boolean).
 */
package com.veltera.types;

import com.veltera.rts.IPicAlphaEdit;

/**
 * This class represents the type <code>pic xx...</code>.
 */
public final class PicAlphaEdit extends PicX implements EncBytes, IPicAlphaEdit {
	private static final long serialVersionUID = 123L;
    private char[] picture;
    /**
     * end is cached from getEnd() by the constructors and by updateEnd. Both write loops use it as
     * the exclusive limit and index picture in step with memory.
     */
    protected int len, end;
	private static final byte[] zeros = new byte[] {C_0}; 
	/**
	 * Constructor
	 */
	public PicAlphaEdit(byte[] mem,int offs,int phisicLen,int[] dimSize,int[] dim,String name,String pic,boolean pComma) {
		super(mem, offs, phisicLen, dimSize, dim, name, pComma, false);
        picture = PictureAnalyzer.expandParenthesis(pic).toCharArray();
        len = getLen();
        end = getEnd();
    }
    
    public PicAlphaEdit(CobolVar parent,int offs,int phisicLen,int[] dimSize,int[] dim,String name,String pic,boolean pComma) {
    	super(parent, offs, phisicLen, dimSize, dim, name, pComma, false);
        picture = PictureAnalyzer.expandParenthesis(pic).toCharArray();
        len = getLen();
        end = getEnd();
    }
    
	public boolean set(String value) {
		return set(value.getBytes());
	}
    
	/**
	 * Set the field.
	 * @param src the byte array with the value
	 */
	public boolean set(byte[] src) {
		return set(src,0,src.length,true);
	}
	
	public void setAllZero() {
		setAll(C_0);
	}
    
	public void setLowValues() {
		setAll((byte)0);
	}
	
	public void setHighValues() {
		setAll((byte)255);
	}

	/**
	 * Insertion positions keep their literal characters, so setLowValues on picture 99/99 still
	 * leaves the slash in place.
	 */
	private void setAll(byte b) {
		byte[] mem = getMemory();
		for(int j=curOffset,pIdx=0;j<end;j++,pIdx++) {
			switch(picture[pIdx]) {
			case 'B':
				mem[j] = C_SPACE;
				break;
			case '/':
				mem[j] = C_SLASH;
				break;
			case '0':
				mem[j] = C_0;
				break;
			default:
				mem[j] = b;
				break;
			}
		}
	}

	public void setZero() {
		set(zeros,0,1,true);
	}

	public void setSpace() {
		setAll(C_SPACE);
	} 
	
	public boolean set(byte[] src,int offs,int len,boolean filling) {
		byte[] mem = getMemory();
		boolean error = false;
		// Filling with spaces first leaves X and A positions blank once the source runs out.
		for(int k=curOffset;k<end;k++)
			mem[k] = C_SPACE;
		int vIdx=0;
		// Example: picture XXBXX with source ABC gives A, B, space, C, space. A source that runs
		// short under a 9 position is padded with zeros instead.
		for(int j=curOffset,pIdx=0;j<end;j++,pIdx++) {
			switch(picture[pIdx]) {
			case 'X':
			case 'A':
				if(vIdx<len) {
					mem[j] = src[offs+vIdx++];
				}
				break;
			case '9':
				if(vIdx<len) {
					mem[j] = src[offs+vIdx++];
				} else {
					mem[j] = C_0;
				}
				break;
			case 'B':
				mem[j] = C_SPACE;
				break;
			case '/':
				mem[j] = C_SLASH;
				break;
			case '0':
				mem[j] = C_0;
				break;
			default:
			}
		}
		return error && vIdx<len;
	}
	
    
	/**
	 * With sources, only the first one whose category code is 3 is moved in, and if none has that
	 * code the field is left unchanged. Without sources the field is set to spaces.
	 */
	protected void initialize(int[] categories, CobolVar[] src) {
		if(src!=null) {
			for(int i=0;i<categories.length;i++) {
				if(categories[i]==3) {
					src[i].moveTo(this);
					return;
				}
			}
			return;
		}
		set(" ");
	}
	
    protected void updateEnd() {
    	end = getEnd();
    }
        
    public String getPicture() {
    	return new String(picture);
    }
}
