package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyQueue {

	private byte[] b_events;
	private char[] c_keys;

	private int N_POSL;
	private int N_POSP;

	private int N_KIND;
	private char N_KEY;

	private boolean q_available;

	public KeyQueue() {

		this.b_events = new byte[50];
		this.c_keys = new char[50];

		this.N_POSL = 0;
		this.N_POSP = 0;

		this.q_available = false;

	}

	public final boolean hasEvents() {
		return this.q_available;
	}

	public final int getEventType() {
		return this.N_KIND;
	}

	public final synchronized char nextKey() {
		if ( !this.q_available )
			return '\uffff';

		this.N_KIND = this.b_events[this.N_POSL];
		this.N_KEY = this.c_keys[this.N_POSL];

		this.N_POSL += 1;

		if ( this.N_POSL == 50 )
			this.N_POSL = 0;

		this.q_available = this.N_POSL != this.N_POSP;

		return this.N_KEY;

	}

	public final synchronized void clear() {

		this.N_POSL = this.N_POSP;
		this.q_available = false;

	}

	private void push( byte b_kind, char c_key ) {

		this.c_keys[this.N_POSP] = c_key;
		this.b_events[this.N_POSP] = b_kind;

		this.N_POSP += 1;

		if ( this.N_POSP == 50 )
			this.N_POSP = 0;

		this.q_available = true;

	}

	public final synchronized void press( int n_key ) {

		int n = digitOf( n_key );

		if ( n != -1 ) {

			push( (byte) 0, "0123456789*#".charAt( n ) );
			return;

		}

		char c = softKeyChar( n_key );

		if ( c != '\uffff' )
			push( (byte) 0, c );

	}

	public final synchronized void release( int n_key ) {

		int n = digitOf( n_key );

		if ( n != -1 ) {

			push( (byte) 1, "0123456789*#".charAt( n ) );
			return;

		}

		char c = softKeyChar( n_key );

		if ( c != '\uffff' )
			push( (byte) 1, c );

	}

	// Index into "0123456789*#" for a numeric key code, -1 otherwise
	private static int digitOf( int n_key ) {
		switch ( n_key ) {

			case Canvas.KEY_NUM0 :
				return 0;
			case Canvas.KEY_NUM1 :
				return 1;
			case Canvas.KEY_NUM2 :
				return 2;
			case Canvas.KEY_NUM3 :
				return 3;
			case Canvas.KEY_NUM4 :
				return 4;
			case Canvas.KEY_NUM5 :
				return 5;
			case Canvas.KEY_NUM6 :
				return 6;
			case Canvas.KEY_NUM7 :
				return 7;
			case Canvas.KEY_NUM8 :
				return 8;
			case Canvas.KEY_NUM9 :
				return 9;
			case Canvas.KEY_STAR :
				return 10;
			case Canvas.KEY_POUND :
				return 11;
			default :
				return -1;
		}
	}

	// Maps the negative device key codes to control characters
	private static char softKeyChar( int n_key ) {

		switch ( n_key ) {

			case -8 :
				return '\u0007';

			case -7 :
				return '\u0001';

			case -6 :
				return '\0';

			case -5 :
				return '\u0002';

			case -4 :
				return '\u0004';

			case -3 :
				return '\u0003';

			case -2 :
				return '\u0006';

			case -1 :
				return '\u0005';

			default :
				return '\uffff';

		}

	}

}
