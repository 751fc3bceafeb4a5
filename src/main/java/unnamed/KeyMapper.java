/*
 * Turns touch points on a virtual keypad drawn from y 520 downward into key codes fed to the
 * owning GameScreen's inputQueue. pointerPressed hit-tests the point against a grid of 86 by 26
 * pixel buttons with 2 pixel margins, stores the hit button in selected and sends a press.
 * pointerReleased reads that same selected value, sends the matching release and resets it to 0,
 * so each release pairs with the last press. draw uses selected to pick the sprite group shown.
 * All state is static, so building a KeyMapper replaces owner and resets layout to 1.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import com.oblanex.monstertruck.GameScreen;
import com.oblanex.monstertruck.ScreenRenderer;

////Class for control the virtual keyboard of the screen and his graphic recources draw


public final class KeyMapper {

	/**
	 * Receives every press and release; only the constructor sets it, so a KeyMapper must be built
	 * before any pointer event.
	 */
	private static GameScreen owner;

	private static byte BUTTON_TOTAL_ROWS = 4; //Number of virtual rows for the virtual keys


	private static byte BUTTON_KEYS = 4; //Number of keys (equal to a actual keyboard)

	//KEY SIZES PARAMATETERS -> READONLY
	private static int BUTTON_WIDTH = 86;
	private static int BUTTON_HEIGHT = 26;

	//Margin beetwen keys
	private static int BUTTON_MARGIN = 2;

	//Active keyboard layout
	private static int layout;

	/**
	 * Last key code sent; each press and release overwrites it.
	 */
	private static int keyCode = 0;

	/**
	 * Virtual button number of the current touch, 0 when none; pointerPressed, pointerReleased and
	 * draw all share it.
	 */
	private static byte selected = 0;

	public KeyMapper ( GameScreen gamescreen ) {
		owner = gamescreen;
		layout = 1;
	}

	public final synchronized void pointerPressed(int actionX, int actionY ) {
		int px = actionX;
		int py = actionY;
		byte layoutKey = 0;

		System.out.println("convertToKey");
		switch ( layout )
			{
			// Column bounds are exclusive and each column starts two margins after the previous
			// one ends. With width 86 and margin 2, column 1 spans x 3 to 87, column 2 spans 93 to
			// 173, column 3 spans 183 to 267 and column 4 spans 273 to 357. A point in a gap
			// leaves layoutKey at 0.
			case 0:

				{
				// Keyboard layout 0
				if( ( 0+BUTTON_MARGIN < px ) && ( px < BUTTON_WIDTH+BUTTON_MARGIN ) )
				{
					// Row 1 covers y 523 to 547. The second band spans y 553 to 629, three button
					// heights tall, so in this layout rows 2 to 4 act as one button.
					if( ( 520+BUTTON_MARGIN < py ) && ( py < 520+BUTTON_HEIGHT+BUTTON_MARGIN ) )
					{
						System.out.println("Boton (1,1)");
						layoutKey = 1;
					}
					else if( ( 520+BUTTON_HEIGHT+3*BUTTON_MARGIN < py ) && ( py < 520+BUTTON_HEIGHT*BUTTON_TOTAL_ROWS+3*BUTTON_MARGIN ) )
					{
						System.out.println("Boton (2,1)");
						layoutKey = (byte)( BUTTON_KEYS + 1 );
					}
				}
				else if( ( BUTTON_WIDTH+3*BUTTON_MARGIN < px ) && ( px < 2*BUTTON_WIDTH+3*BUTTON_MARGIN ) )
				{
					if( ( 520+BUTTON_MARGIN < py ) && ( py < 520+BUTTON_HEIGHT+BUTTON_MARGIN ) )
					{
						System.out.println("Boton (1,2)");
						layoutKey = 2;
					}
					else if( ( 520+BUTTON_HEIGHT+3*BUTTON_MARGIN < py ) && ( py < 520+BUTTON_HEIGHT*BUTTON_TOTAL_ROWS+3*BUTTON_MARGIN ) )
					{
						System.out.println("Boton (2,2)");
						layoutKey = (byte)( BUTTON_KEYS + 2 );
					}
				}
				else if( ( 2*BUTTON_WIDTH+5*BUTTON_MARGIN < px ) && ( px < 3*BUTTON_WIDTH+5*BUTTON_MARGIN ) )
				{
					if( ( 520+BUTTON_MARGIN < py ) && ( py < 520+BUTTON_HEIGHT+BUTTON_MARGIN ) )
					{
						System.out.println("Boton (1,3)");
						layoutKey = 3;
					}
					else if( ( 520+BUTTON_HEIGHT+3*BUTTON_MARGIN < py ) && ( py < 520+BUTTON_HEIGHT*BUTTON_TOTAL_ROWS+3*BUTTON_MARGIN ) )
					{
						System.out.println("Boton (2,3)");
						layoutKey = (byte)(BUTTON_KEYS + 3);
					}
				}
				else if( ( 3*BUTTON_WIDTH+7*BUTTON_MARGIN < px ) && ( px < 4*BUTTON_WIDTH+7*BUTTON_MARGIN ) )
				{
					// Column 4 has a single tall button covering y 523 to 575, about two rows,
					// which maps to BUTTON_KEYS, that is 4.
					if( ( 520+BUTTON_MARGIN < py ) && ( py < 520+2*BUTTON_HEIGHT+2*BUTTON_MARGIN ) )
					{
						System.out.println("Boton (1,4)");
						layoutKey = BUTTON_KEYS;
					}
				}
				else
				{
					System.out.println("No button");
					layoutKey = 0;
				}
				}
				break;

			// Layout 1 is a 4 by 4 grid with rows at y 523 to 547, 553 to 577, 583 to 607 and 613
			// to 637; cells that set 0 act as dead cells.
			case 1:

				{
				// Keyboard layout 1
				if( ( 0 + BUTTON_MARGIN < px ) && ( px < BUTTON_WIDTH + BUTTON_MARGIN ) )
				{
					if( ( 520 + BUTTON_MARGIN < py ) && ( py < 520 + BUTTON_HEIGHT + BUTTON_MARGIN ) )
					{
						System.out.println("Boton (1,1)");
						layoutKey = 1;
					}
					else if( ( 520 + BUTTON_HEIGHT + 3 * BUTTON_MARGIN < py ) && ( py < 520 + ( BUTTON_HEIGHT << 1 ) + 3 * BUTTON_MARGIN ) )
					{
						System.out.println("Boton (2,1)");
						layoutKey = 4;
					}
					else if( ( 520 + ( BUTTON_HEIGHT << 1 ) + 5 * BUTTON_MARGIN < py ) && ( py < 520 + BUTTON_HEIGHT * 3 + 5 * BUTTON_MARGIN ) )
					{
						System.out.println("Boton (3,1)");
						layoutKey = 0;
					}
					else if( ( 520 + BUTTON_HEIGHT * 3 + 7 * BUTTON_MARGIN < py ) && ( py < 520 + ( BUTTON_HEIGHT << 2 ) + 7 * BUTTON_MARGIN ) )
					{
						System.out.println("Boton (4,1)");
						layoutKey = 10;
					}
				}
				else if( ( BUTTON_WIDTH + 3 * BUTTON_MARGIN < px ) && ( px < 2 * BUTTON_WIDTH + 3 * BUTTON_MARGIN ) )
				{
					if( ( 520 + BUTTON_MARGIN < py ) && ( py < 520 + BUTTON_HEIGHT + BUTTON_MARGIN ) )
					{
						System.out.println("Boton (1,2)");
						layoutKey = 2;
					}
					else if( ( 520 + BUTTON_HEIGHT + 3 * BUTTON_MARGIN < py ) && ( py < 520 + ( BUTTON_HEIGHT << 1 ) + 3 * BUTTON_MARGIN ) )
					{
						System.out.println("Boton (2,2)");
						layoutKey = 5;
					}
					else if( ( 520 + ( BUTTON_HEIGHT << 1 ) + 5 * BUTTON_MARGIN < py ) && ( py < 520 + BUTTON_HEIGHT * 3 + 5 * BUTTON_MARGIN ) )
					{
						System.out.println("Boton (3,2)");
						layoutKey = 8;
					}
					else if( ( 520 + BUTTON_HEIGHT * 3 + 7 * BUTTON_MARGIN < py ) && ( py < 520 + ( BUTTON_HEIGHT << 2 ) + 7 * BUTTON_MARGIN ) )
					{
						System.out.println("Boton (4,2)");
						layoutKey = 11;
					}
				}
				else if( ( 2*BUTTON_WIDTH+3*BUTTON_MARGIN <= px ) && ( px < 3*BUTTON_WIDTH+5*BUTTON_MARGIN ) )
				{
					// In this layout column 3 starts at x 178 inclusive and repeats column 2's
					// keys 2, 5 and 8 in rows 1 to 3. Only row 4 narrows back to x 183 to 267
					// before giving key 12.
					if( ( 520+BUTTON_MARGIN < py ) && ( py < 520+BUTTON_HEIGHT+BUTTON_MARGIN ) )
					{
						System.out.println("Boton (1,3)");
						layoutKey = 2;
					}
					else if( ( 520+BUTTON_HEIGHT+3*BUTTON_MARGIN < py ) && ( py < 520+(BUTTON_HEIGHT<<1)+3*BUTTON_MARGIN ) )
					{
						System.out.println("Boton (2,3)");
						layoutKey = 5;
					}
					else if( ( 520+(BUTTON_HEIGHT<<1)+5*BUTTON_MARGIN < py ) && ( py < 520+BUTTON_HEIGHT*3+5*BUTTON_MARGIN ) )
					{
						System.out.println("Boton (3,3)");
						layoutKey = 8;
					}
					else if( ( 520+BUTTON_HEIGHT*3+7*BUTTON_MARGIN < py ) && ( py < 520+(BUTTON_HEIGHT<<2)+7*BUTTON_MARGIN ) )
					{
						if( ( 2*BUTTON_WIDTH+5*BUTTON_MARGIN < px ) && ( px < 3*BUTTON_WIDTH+5*BUTTON_MARGIN ) )
						{
							System.out.println("Boton (4,3)");
							layoutKey = 12;
						}
						else
						{
							System.out.println("No button");
							layoutKey = 0;
						}
					}
					else
					{
						System.out.println("No button");
						layoutKey = 0;
					}
				}
				else if( ( 3*BUTTON_WIDTH+7*BUTTON_MARGIN < px ) && ( px < 4*BUTTON_WIDTH+7*BUTTON_MARGIN ) )
				{
					if( ( 520+BUTTON_MARGIN < py ) && ( py < 520+BUTTON_HEIGHT+BUTTON_MARGIN ) )
					{
						System.out.println("Boton (1,4)");
						layoutKey = 3;
					}
					else if( ( 520+BUTTON_HEIGHT+3*BUTTON_MARGIN < py ) && ( py < 520+(BUTTON_HEIGHT<<1)+3*BUTTON_MARGIN ) )
					{
						System.out.println("Boton (2,4)");
						layoutKey = 6;
					}
					else if( ( 520+(BUTTON_HEIGHT<<1)+5*BUTTON_MARGIN < py ) && ( py < 520+BUTTON_HEIGHT*3+5*BUTTON_MARGIN ) )
					{
						System.out.println("Boton (3,4)");
						layoutKey = 0;
					}
					else if( ( 520+BUTTON_HEIGHT*3+7*BUTTON_MARGIN < py ) && ( py < 520+(BUTTON_HEIGHT<<2)+7*BUTTON_MARGIN ) )
					{
						System.out.println("Boton (4,4)");
						layoutKey = 13;
					}
				}
				else
				{
					System.out.println("No button");
					layoutKey = 0;
				}
				}
				break;
			}


		// The button is stored before translation, so pointerReleased releases the same button and
		// draw shows it as held.
		selected = layoutKey;
		//Convert virtual layout key to real keyboard numbers
		switch ( layout )
			{
			// Layout 0 passes the button number through as the key code, except that button 8
			// becomes 2.
			case 0:

				{
				// Keyboard layout 0
				if( layoutKey == 8 )
				{
					keyCode = 2;
				}
				else
				{
					keyCode = layoutKey;
				}
				owner.inputQueue.press(keyCode);
				}
				break;

			case 1:

				{
				// Keyboard layout 1
				switch( layoutKey )
				{
					case 1:
						keyCode = -6;
						break;

					case 2:
						keyCode = '2';
						break;

					case 8:
						keyCode = '8';
						break;

					case 3:
						keyCode = -7;
						break;

					case 4:
						keyCode = '4';
						break;

					case 5:
						keyCode = '5';
						break;

					case 6:
						keyCode = '6';
						break;

					default:
						keyCode = 0;
						break;
				}
				owner.inputQueue.press(keyCode);
				}
				break;
			}
	}

	public final synchronized void pointerReleased() {
	   // Uses the button saved by the last pointerPressed, not the release point, so a finger that
	   // slides off still releases the key it pressed.
	   byte layoutKey = KeyMapper.selected;

		System.out.println("releasedVirtualKey");
		//Convert virtual layout key to real keyboard numbers
		switch ( layout )
			{
			// Same translation as in pointerPressed; the two must stay in step, or a press and its
			// release would carry different key codes.
			case 0:

				{
				// Keyboard layout 0
				if( layoutKey == 8 )
				{
					keyCode = 2;
				}
				else
				{
					keyCode = layoutKey;
				}
				owner.inputQueue.release(keyCode);
				}
				break;

			case 1:

				{
				// Keyboard layout 1
				switch( layoutKey )
				{
					case 1:
						keyCode = -6;
						break;

					case 2:
						keyCode = '2';
						break;

					case 8:
						keyCode = '8';
						break;

					case 3:
						keyCode = -7;
						break;

					case 4:
						keyCode = '4';
						break;

					case 5:
						keyCode = '5';
						break;

					case 6:
						keyCode = '6';
						break;

					default:
						keyCode = 0;
						break;
				}
				owner.inputQueue.release(keyCode);
				}
				break;
			}
		// After this reset, draw shows no button as held, and a release with no press before it
		// sends code 0, which KeyQueue ignores.
		KeyMapper.selected = 0;
	}


	//Draw the keyboard interface
	public static void draw(Graphics graphics) {
		// The held button number picks the sprite group, drawn at y 520, the same top edge the hit
		// tests use.
		ScreenRenderer.virtualKeysSprite.drawGroup(graphics, selected, 0, 520, 0);
	}
}
