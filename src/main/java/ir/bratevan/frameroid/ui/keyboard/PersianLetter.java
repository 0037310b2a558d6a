/*
 * Gives each Persian letter key the character it types: every constant stores one char, reports
 * itself as a code key, and returns that char widened to an int as its code.
 */
package ir.bratevan.frameroid.ui.keyboard;

/**
 * The letter keys of the Persian keyboard; each types its letter.
 */
public enum PersianLetter implements CodedKey {
	Zad('\u0636'), Sad('\u0635'), Se('\u062B'), Ghaf('\u0642'), Fe('\u0641'), Ghein('\u063A'),
	Ein('\u0639'), He2('\u0647'), Khe('\u062E'), He('\u062D'), Jim('\u062C'),
	Shin('\u0634'), Sin('\u0633'), Ye('\u06CC'), Be('\u0628'), Lam('\u0644'), Alef('\u0627'),
	Te('\u062A'), Nun('\u0646'), Mim('\u0645'), Kaf('\u06A9'), Gaf('\u06AF'),
	Za('\u0638'), Ta('\u0637'), Je('\u0698'), Ze('\u0632'), Re('\u0631'), Zal('\u0630'),
	Dal('\u062F'), Pe('\u067E'), Vav('\u0648'), Che('\u0686');

	private final char letter;

	PersianLetter(char letter) {
		this.letter = letter;
	}

	@Override
	public KeyType getKeyType() {
		return KeyType.CODE;
	}

	@Override
	public int getCode() {
		// A char widens to int without a sign change, so the code equals the letter's code point.
		return letter;
	}
}
