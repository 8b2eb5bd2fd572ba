/*
 * Splits a string into lines narrower than a pixel limit, as measured by a TextRenderer, returning
 * one line per nextElement call. Lines end at spaces or newlines where possible and mid-word when
 * one word alone is too wide. position is where measuring resumes and lastEnd is where the next
 * returned line starts. When StringTable.isActive() holds at construction, logical index i reads
 * the character at text.length() - i - 1, so wrapping proceeds from the end of the stored text.
 */
package framework;

import java.util.Enumeration;

import synoto.StringTable;

public final class WrappedLines implements Enumeration {

	private TextRenderer measurer; 
	private int position; 
	private String text; 
	private int textLength; 
	private int maxWidth; 
	private int lastEnd; 
	private boolean reversed = false; 
	private StringBuffer buffer = new StringBuffer(); 


	public WrappedLines(TextRenderer measurer, String text, int maxSize) {
		this.measurer = measurer; 
		this.text = text; 
		textLength = text.length(); 
		maxWidth = maxSize; 
		position = 0; 
		lastEnd = 0; 
		reversed = StringTable.isActive();
	}


	/**
	 * True while any character remains. For empty text, it is false from the start.
	 */
	public final boolean hasMoreElements() {
		if (position < textLength)
			return true;
		else
			return false;
	}
	
		
	public final Object nextElement() {

		int textLength = text.length(); 
		String substring; 
		int nextSplit; 
		int lastSpace = -1; 

		// Start from the first space or newline ahead, cut back until it fits, then keep extending
		// one character or one word at a time while the line still fits.
		nextSplit = findBreak(position); 
		substring = extractText(position, nextSplit, text); 
		int stringWidth = measurer.stringWidth(substring); 

		while (nextSplit < textLength
				&& stringWidth <= maxWidth) { 

			int charIndex = nextSplit; 
			if (reversed) 
				charIndex = text.length() - nextSplit - 1; 

			if (text.charAt(charIndex) == ' ')
				lastSpace = nextSplit; 
			else if (text.charAt(charIndex) == '\n') {
				lastSpace = nextSplit; 
				break; 
			}


			nextSplit = nextSplit + 1; 

			if (nextSplit < this.textLength) { 
				int nextSplit2 = findBreak(nextSplit); 
						String str = extractText(position, nextSplit2, text); 

				if (measurer.stringWidth(str) < maxWidth)
					nextSplit = nextSplit2; 

				substring = extractText(position, nextSplit, text);
				stringWidth = measurer.stringWidth(substring);

				if (nextSplit2 != nextSplit) {
					lastSpace = nextSplit; 
					break; 
				}
			} 
		} 


		// If the rest fits, take all of it; a separator exactly at position is skipped by one;
		// with no separator found the line breaks at nextSplit, mid-word; otherwise it breaks at
		// the last separator.
		if (nextSplit == this.textLength && stringWidth <= maxWidth) {
			position = nextSplit; 
		} else if (lastSpace == position) {
			position = position + 1;
		} else if (lastSpace < position) {
			position = nextSplit;
		} else {
			position = lastSpace;
		}

		if (this.lastEnd < textLength && position <= textLength) {
			substring = extractText(this.lastEnd, position, text); 
			lastEnd = position; 
			
			int index = lastEnd; 
			if (reversed) 
				index = text.length() - lastEnd - 1; 

			// A single space or newline after the line is stepped over, so the next line does not
			// start with it.
			if (text.length() - 1 > lastEnd && (text.charAt(index) == '\n'
					|| text.charAt(index) == ' ')) {

				position = position + 1;
				lastEnd = lastEnd + 1; 
			}

			return substring; 
		} else {
			return null; 
		}
	} 



	private int findBreak(int startIndex) {
		
		int spaceIndex = indexOfChar(' ',
				startIndex, text);
		int newlineIndex = indexOfChar('\n',
				startIndex, text);

		
		if (spaceIndex == -1) { 
			spaceIndex = textLength; 
		}
		if (newlineIndex == -1) { 
			newlineIndex = textLength; 
		}

		// return the closest of the two matches
		if (spaceIndex < newlineIndex) {
			return findLineEnd(startIndex, spaceIndex);
		} else {
			return findLineEnd(startIndex, newlineIndex);
		}
	} 


	/**
	 * Shrinks endIndex until the text is strictly narrower than maxWidth or empty.
	 */
	private int findLineEnd(int startIndex, int endIndex) {
		// find the approximate end index of the string
		int stringWidth = measurer.stringWidth(
				extractText(startIndex, endIndex, text));
		// find the maxiumum string-end that fits on the line
		while ((stringWidth >= maxWidth)
				&& (startIndex < endIndex)) {
			endIndex--;
			stringWidth = measurer.stringWidth(
					extractText(startIndex, endIndex, text));
		}
		return endIndex;
	}

	private int indexOfChar(char ch, int from, String inputString) {
		if (!reversed) // default? do what Java does best...
			return inputString.indexOf(ch, from);
		else { // simulate 'indexOf()' for the reversed string
			// we only search from "position" and towards the start
			from = inputString.length() - from - 1;
			for (int i = from; i >= 0; i--)
				if (inputString.charAt(i) == ch)
					return inputString.length() - i - 1; // position in FORWARD text
			return -1; // 'indexOf()' does the same when it's not found
		}
	}


	private String extractText(int startIndex, int endIndex, String inputString) {
		if (reversed) { // reversion
			if (buffer.length() > 0)
				buffer.delete(0, buffer.length()); 
			// Each character goes in front of the previous one, so the result is the stored text
			// in its stored order: for "abcd", logical range 0 to 2 gives "cd".
			for (int index = startIndex; index < endIndex; index++)
				buffer.insert(0, inputString.charAt(inputString.length() - index - 1));
			return buffer.toString(); 
		} else
			return inputString.substring(startIndex, endIndex); 
	}

}
