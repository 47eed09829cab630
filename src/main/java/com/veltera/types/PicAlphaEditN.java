/*
 * Holds an alphanumeric edited item like the byte form, but edits into a char buffer the length of
 * the expanded picture and then converts that buffer into memory with charToByte. Values from
 * other items arrive as their toString text and pass through set(char[],boolean), so their
 * displayed form is re-edited against this picture. Figurative fills use setAll, which writes
 * straight to memory.
 */
package com.veltera.types;

import com.veltera.rts.IPicAlphaEdit;

/**
 * This class represents the type <code>pic xx...</code>.
 */
public final class PicAlphaEditN extends PicN implements EncBytes, IPicAlphaEdit {
	private static final long serialVersionUID = 123L;
    private char[] picture;
    private static final char[] zeros = new char[] {'0'};
	/**
	 * Constructor
	 */
	public PicAlphaEditN(byte[] mem,int offs,int phisicLen,int[] dimSize,int[] dim,String name,String pic,boolean pComma) {
		super(mem, offs, phisicLen, dimSize, dim, name, pComma, false);
        picture = PictureAnalyzer.expandParenthesis(pic).toCharArray();
    }
	
    public PicAlphaEditN(CobolVar parent,int offs,int phisicLen,int[] dimSize,int[] dim,String name,String pic,boolean pComma) {
    	super(parent, offs, phisicLen, dimSize, dim, name, pComma, false);
        picture = PictureAnalyzer.expandParenthesis(pic).toCharArray();
    }
	
	public void setAllZero() {
		setAll((byte)'0');
	}
    
	public void setLowValues() {
		setAll((byte)0);
	}
	
	public void setHighValues() {
		setAll((byte)255);
	}

	private void setAll(byte b) {
		byte[] mem = getMemory();
		int end = curOffset + getLen();
		// j advances twice per picture position. A zero byte is written first, then the character
		// or fill byte, so memory holds two bytes for each picture character.
		for(int j=curOffset,pIdx=0;j<end;j++,pIdx++) {
			mem[j++] = 0;
			switch(picture[pIdx]) {
			case 'B':
				mem[j] = (byte)' ';
				break;
			case '/':
				mem[j] = (byte)'/';
				break;
			case '0':
				mem[j] = (byte)'0';
				break;
			default:
				mem[j] = b;
				break;
			}
		}
	}

	public void setZero() {
		set(zeros,false);
	}

	public void setSpace() {
		setAll((byte)' ');
	}

	public void set(PicX px) {
		String val = px.toString();
		set(val.toCharArray(),false);
	}
    
	public void set(PicNumEdit pe) {
		String val = pe.toString();
		set(val.toCharArray(),false);
	}

	public void set(PicN px) {
		String val = px.toString();
		set(val.toCharArray(),false);
	}
    
	public boolean set(char[] src,boolean filling) {
		int end = picture.length;
		char[] mem = new char[end];
		for(int k=mem.length-1;k>=0;k--)
			mem[k] = ' ';
		// Example: picture 99/99 with source 12 builds 1, 2, /, 0, 0. X and A positions past the
		// end of the source become spaces.
		for(int pIdx=0,vIdx=0;pIdx<end;pIdx++) {
			switch(picture[pIdx]) {
			case 'X':
			case 'A':
				if(vIdx<src.length) {
					mem[pIdx] = src[vIdx++];
				} else {
					mem[pIdx] = ' ';
				}
				break;
			case '9':
				if(vIdx<src.length) {
					mem[pIdx] = src[vIdx++];
				} else {
					mem[pIdx] = '0';
				}
				break;
			case 'B':
				mem[pIdx] = ' ';
				break;
			case '/':
				mem[pIdx] = '/';
				break;
			case '0':
				mem[pIdx] = '0';
				break;
			default:
			}
		}
		// Only getLen() bytes starting at curOffset are written, and the method returns false in
		// every case.
		charToByte(mem,getMemory(),curOffset,getLen());
		return false;
	}
	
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
    
   
    public String getPicture() {
    	return new String(picture);
    }
}
