/*
 * Edited numeric item stored as two bytes per character, with the order of the two bytes chosen by
 * Factory.UTF16LE. updateMemory handles the blank-when-zero and star-when-zero cases itself and
 * hands every other value to the parent. The parent's single-byte edited result is then widened in
 * place into character pairs by internalSet. The read-back methods (getLongFromMem, getBDFromMem,
 * myIsNegative) scan those pairs and keep only the digits at positions that the format marks as
 * digit places.
 */
package com.veltera.types;

import com.veltera.math.BigCobolDec;
import com.veltera.rts.Factory;
import com.veltera.rts.IPicNumEdit;

public final class PicNumEditN extends PicNumEdit implements EncBytes, IPicNumEdit {

	public PicNumEditN(byte[] m, int offs, int phisicLen, int[] dimSize, 
			int[] dim, 
			String name, String pic, boolean pComma,
			boolean blWhen0, char currChar) {
		super(m, offs, phisicLen, dimSize, dim, name, 
				pic, pComma, blWhen0, currChar);
	}

	public PicNumEditN(CobolVar parent, 
			int offs, int phisicLen, 
			int[] dimSize, 
			int[] dim, 
			String name, String pic, boolean pComma, 
			boolean blWhen0, char currChar) {
		super(parent, offs, phisicLen, dimSize, dim, name, 
				pic, pComma, blWhen0, currChar);
	}

	public PicNumEditN(byte[] m, int offs, int phisicLen, int[] dimSize, 
			int[] dim, 
			String name, String pic, boolean pComma) {
		super(m, offs, phisicLen, dimSize, dim, name, 
				pic, pComma);
	}

	public PicNumEditN(CobolVar parent, 
			int offs, int phisicLen, 
			int[] dimSize, 
			int[] dim, 
			String name, String pic, boolean pComma) {		
		super(parent, offs, phisicLen, dimSize, dim, name, 
				pic, pComma);
	}

	void updateMemory(byte[] mem, CobolNum value) {	
		// A zero value is special only when the item blanks or stars on zero; any other zero still
		// goes to the parent's editing.
		if (value.signum() == 0) {
			if (blankWhenZero) {
				int end = curOffset+length();
				// The loop header and the body each advance i, so each pass writes one pair: a 0
				// byte and then a space.
				for (int i=curOffset; i<end; i++) {
					mem[i++] =  0;
					mem[i] = C_SPACE;
				}
				return;
			} else if (format.isStarWhenZero()) {
				int end = curOffset+length();
				byte c;
				// j counts characters while i counts bytes. Insertion bytes from the format are
				// kept, and digit places (format byte 0) become stars.
				for (int i=curOffset, j=0; i<end; j++) {
					mem[i++] =  0;
					c = (byte)format.getByte(j);
					if (c == 0) {
						mem[i] = C_STAR;
					} else {
						mem[i] = c;
					}
					i++;
				}
				return;
			}
		}		
		super.updateMemory(mem, value);
	}
	
	protected void internalSet(byte[] src, int srcOffs, int srcEnd, 
							   boolean isString, byte[] mem) {
		super.internalSet(src, srcOffs, srcEnd, 
				          isString, mem);
		
		if (Factory.UTF16LE) {
			// The copy runs back to front because the pair for character k starts at byte 2k, at
			// or past source byte k. For 3 characters in 6 bytes, i runs from offset+2 down while
			// j runs from offset+5, so no source byte is overwritten before it is read.
			for (int i=curOffset+getLength()-1, j=curOffset+getLen()-1; 
					i>=curOffset && j>=curOffset; i--, j--) {
				// The one-byte currency placeholder is replaced by both bytes of the real currency
				// character rather than a zero-extended byte.
				if (mem[i] == format.currencyByte) {
					mem[j--] = (byte)((format.currencyChar & 0xff00) >> 8);
					mem[j] = (byte)(format.currencyChar & 0xff);
				} else {
					mem[j--] = 0;
					mem[j] = mem[i];
				}
			}
		} else {
			for (int i=curOffset+getLength()-1, j=curOffset+getLen()-1; 
	             i>=curOffset && j>=curOffset; i--, j--) {
				if (mem[i] == format.currencyByte) {
					mem[j--] = (byte)(format.currencyChar & 0xff);					
					mem[j] = (byte)((format.currencyChar & 0xff00) >> 8);
				} else {
					mem[j--] = mem[i];
					mem[j] = 0;
				}
			}
		}
	}
	
	public String toString() {	
		// PicN.byteToChar decodes all getLen() bytes, so the string has getLength() characters.
		return new String(PicN.byteToChar(getMemory(),getOffset(),getLen())); 
	}

	public CobolVar moveTo(PicX dest) {
		dest.set(toString());
		return this;
	} 
	
	public int getLength() {
		// The character count is half the byte length, so a 10-byte item holds 5 characters.
		return getLen() / 2;
	}
	
	protected long getLongFromMem(byte[] mem) {
		long Return=0, decFact=1;

		boolean negative = myIsNegative();

		// Scans digits right to left, one per two-byte pair, in the pair's low byte; only positions
		// the format marks as digits (byte 0) count, so insertion characters are skipped.
		for (int i=curOffset + getLen() - (Factory.UTF16LE ? 2 : 1), j=getLength()-1; i>=curOffset; i -= 2, j--) {
			if (mem[i] >= C_0 && mem[i] <= C_9 && format.getByte(j) == 0) {
				// For pairs holding "1", "-", "2" where only the digits are digit places, the
				// result is 2*1 + 1*10 = 12.
				Return += (mem[i] - C_0) * decFact;
				decFact *= 10;
			}
		}
		if (negative) {
			return -Return;
		}
		return Return;
	}

	protected com.veltera.math.BigCobolDec getBDFromMem(byte[] mem) {
		int intLen = format.getIntLen();	
		int decLen = format.getDecLen();

		int i = curOffset + getLen() - (Factory.UTF16LE ? 2 : 1), j = getLength()-1;

		boolean negative = myIsNegative();

		// The array is filled from its end with digit values 0 to 9, not characters, and cnIdx
		// ends at the first digit.
		char[] cNum = new char[intLen + decLen + 2]; // + 2: sign + floating sign
		int cnIdx = cNum.length;
		
		while (i >= curOffset) {
			if (mem[i] >= C_0 && mem[i] <= C_9 && format.getByte(j) == 0) {
				cNum[--cnIdx] = (char)(mem[i] - C_0); 
			}
			i -= 2;
			j--;
		}
		return NumericVar.getBD(cNum, cnIdx, negative, decLen);
	}
	
	/**
	 * Sign codes 0 and 1 look for a minus in the low byte of any pair; codes 2 and 3 test only the
	 * last pair's low byte against the R or B trailing symbol.
	 */
	private boolean myIsNegative() {
		byte[] mem = getMemory();
		int end = curOffset + getLen();
		if (format.getSigned()) {
			switch (format.getSign()) {
			case 0:
			case 1:
				for (int i=curOffset + (Factory.UTF16LE ? 0 : 1); i<end; i += 2) {
					if (mem[i] == C_MINUS) {
						return true;
					}
				}
				break;
			case 2:		
				// The last character's low byte is at end-2 in little-endian order and at end-1
				// otherwise.
				return mem[end - (Factory.UTF16LE ? 2 : 1)] == C_R;
			case 3:
				return mem[end - (Factory.UTF16LE ? 2 : 1)] == C_B;
			}
		}
		return false;
	}
 
	public void valueToTable(CobolVar cv, int idxs[], int nDim[], int dim) {  
		// A PicN view is built over this item's own storage, so the table move reads the edited
		// characters unchanged.
		PicN value = new PicN(getMemory(), getOffset(), getMaxLength(), dimensionsSize, dimensions,
			   null,			 
			   isDecPointComma, isJustified);
		cv.moveToTable(value, idxs, nDim, dim);
	}
}
