/*
 * Maps five fixed meters to their top and bottom numbers and their "n/m" text, each through a
 * switch on the enum. The instance methods read the stored type, and the static ones take a type
 * directly.
 */
package com.branovex.rhythmtap;

public class TimeSignature {

	private Type type;

	public static enum Type {
		TWO_TWO, TWO_FOUR, FOUR_FOUR, THREE_FOUR, SIX_EIGHT
	};
	
	public TimeSignature(Type timeSignatureType) {
		type = timeSignatureType;
	}

	public int getTop() {
		
		// -1 is returned only if no case matches; every enum constant has one.
		int top = -1;
		
		switch (type) {
		case TWO_TWO:
			top = 2;
			break;
		case TWO_FOUR:
			top = 2;
			break;
		case FOUR_FOUR:
			top = 4;
			break;
		case THREE_FOUR:
			top = 3;
			break;
		case SIX_EIGHT:
			top = 6;
			break;
		}
		
		return top;
	}

	public int getBottom() {
		return getBottom(type);
	}
	
	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		String out = "";
		out = out.concat(Integer.toString(getTop()));
		out = out.concat("/");
		out = out.concat(Integer.toString(getBottom()));
		return out;
	}
	
	/**
	 * Text here comes from one literal per type, while the instance toString builds it from the
	 * numbers; both give e.g. "6/8".
	 */
	public static CharSequence toString(Type timeSignatureType) {
		String out = "";
		
		switch(timeSignatureType) {
		case TWO_TWO:
			out = "2/2";
			break;
		case TWO_FOUR:
			out = "2/4";
			break;
		case FOUR_FOUR:
			out = "4/4";
			break;
		case THREE_FOUR:
			out = "3/4";
			break;
		case SIX_EIGHT:
			out = "6/8";
			break;
		}
		
		return out;
	}

	public static int getBottom(Type timeSigType) {
		int bottom = -1;
		
		switch (timeSigType) {
		case TWO_TWO:
			bottom = 2;
			break;
		case TWO_FOUR:
			bottom = 4;
			break;
		case FOUR_FOUR:
			bottom = 4;
			break;
		case THREE_FOUR:
			bottom = 4;
			break;
		case SIX_EIGHT:
			bottom = 8;
			break;
		}
		
		return bottom;
	}
}
