/*
 * Loads, draws and releases the assets for every screen of a truck race on a 360 by 520 canvas.
 * loadAsset and unloadAsset take a numeric asset id. Each call counts one step toward the total
 * set by beginLoading and repaints at once, so drawLoadingBar shows progress while a batch such as
 * startRace or unloadRace runs. Each draw method paints one screen from assets held here and from
 * state read off the GameScreen canvas, such as strings, cursor, scores, rank table and timers.
 * Several of them keep animation counters in fields that persist between frames. drawRace and
 * drawStagesWin place the world relative to a truck, so startRace must have built the LevelMap and
 * Truck first.
 */
package com.oblanex.monstertruck;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.MidiPlayer;
import unnamed.ResourceLoader;
import unnamed.SpriteSet;
import unnamed.TrigMath;

/**
 * Holds every asset in a nullable field, with -1 for the music ids. Null means not loaded:
 * loadAsset tests for it before loading, and unloadAsset sets it to let the asset be collected.
 * The canvas is the only link to game state, and every screen reads its strings, cursor and scores
 * from there.
 */
public final class ScreenRenderer {
   private GameScreen canvas;
   /**
    * totalSteps and loadedSteps drive the loading bar. loadedSteps is bumped by every loadAsset
    * and unloadAsset call, including ids that load nothing. The count given to beginLoading must
    * therefore match the number of calls for the bar to end full.
    */
   private int totalSteps = 0;
   private int loadedSteps = 0;
   private SpriteSet splashSprite = null;
   private Image coverImage = null;
   private SpriteSet wheelSprite = null;
   private SpriteSet carSprite = null;
   private Image skyImage = null;
   private Image menuBackground = null;
   public Image logoImage = null;
   private Image rolloverImage = null;
   /**
    * Ten images each, indexed 0 to 9 by truck cursor or level, filled by ids 11 and 12 and cleared
    * as whole arrays by the same ids in unloadAsset.
    */
   private Image[] carImages = null;
   private Image[] lightImages = null;
   private Image carBarsImage = null;
   private Image plateImage = null;
   private SpriteSet presenterSprite = null;
   private SpriteSet iconSprite = null;
   private Image menuBarImage = null;
   private Image tileMeshImage = null;
   private Image healthBarImage = null;
   private Image preloadingImage = null;
   private Image arrowsImage = null;
   private Image flagImage = null;
   private Image starBarImage = null;
   private Image tileRedImage = null;
   private Image tileBlueImage = null;
   private SpriteSet flashPhotoSprite = null;
   private BitmapFont menuFont = null;
   private BitmapFont smallFont = null;
   private BitmapFont plateFont = null;
   public SpriteSet pickupSprite = null;
   public SpriteSet truckSprite = null;
   public SpriteSet carsSprite = null;
   private SpriteSet explosionSprite = null;
   private SpriteSet distanceSprite = null;
   private SpriteSet flashHorizontalSprite = null;
   public SpriteSet particleSprite = null;
   /**
    * Static, so the virtual keys sprite is shared by every instance and survives a new renderer
    * being built; id 35 loads it once.
    */
   public static SpriteSet virtualKeysSprite = null;
   /**
    * Created by startRace. loadAsset(3), unloadAsset(3) and the race drawing methods dereference
    * it, so they need startRace to have run first.
    */
   LevelMap track;
   /**
    * Frame counter for the blinking player row in drawRankingList, cycling 0 to 10.
    */
   private byte blinkCounter;
   public MidiPlayer soundManager = new MidiPlayer();
   /**
    * Each music id stays -1 until loadAsset(24) or loadAsset(25) creates the player, and the -1
    * test keeps a second call from creating another one.
    */
   public int mainMusicId = -1;
   public int gameMusicId = -1;
   public ResourceLoader resources;
   /**
    * Indices into the 9-entry stat arrays statValues, canvas.stepScores and canvas.statTotals. The
    * tally screens list rows in declaration order: 0, 8, 1, 2, 4, 3, 6, 5, 7. They are public,
    * static and not final, so a change here moves the rows on every screen.
    */
   public static byte STAT_INDEX_0 = 0;
   public static byte STAT_INDEX_8 = 8;
   public static byte STAT_INDEX_1 = 1;
   public static byte STAT_INDEX_2 = 2;
   public static byte STAT_INDEX_3 = 3;
   public static byte STAT_INDEX_7 = 7;
   public static byte STAT_INDEX_4 = 4;
   public static byte STAT_INDEX_6 = 6;
   public static byte STAT_INDEX_5 = 5;
   public static byte STAT_COUNT = 9;
   /**
    * Points per item for each stat index; a row scores count times this value, so indices 3 and 5
    * subtract. Example: 4 items at index 2 give 4 * 50 = 200, and 3 at index 5 give 3 * -20 = -60.
    */
   public static int[] statValues = new int[]{20, 30, 50, -10, 20, -20, 50, 20, 20};
   /**
    * Gates the flash and the result text at the end of drawIntro; until it is set the shaking logo
    * shows alone.
    */
   public boolean showResult = false;
   /**
    * Static and public, so it is shared by all instances and keeps its value between intro runs.
    * drawIntro grows it each frame. It is separate from canvas.scrollOffset, which drawTextList
    * uses.
    */
   public static int scrollOffset = 0;
   /**
    * Animation state for drawTransition. slideOffset moves the stat labels down in steps of 20 up
    * to 130, and flashCount counts the white frames shown after that, up to 3.
    */
   protected int slideOffset = 0;
   protected int flashCount = 0;
   /**
    * Tally state for drawScoreTally. countPhase is the row being counted, 0 to 8, then 9 and 10
    * once every row is final, and countedItems is the value shown on that row. Both must be 0 when
    * a tally starts.
    */
   public int countedItems = 0;
   public int countPhase = 0;
   /**
    * X of the explosion pair in drawStagesWin; it starts at screen centre and moves on by 540.
    */
   private int explosionX = 180;

   /**
    * The track is not created here; startRace builds it, so the race methods cannot run on a fresh
    * renderer.
    */
   public ScreenRenderer(GameScreen canvas) {
      this.canvas = canvas;
      this.resources = new ResourceLoader();
   }

   /**
    * Loads one asset by id, then counts a step and repaints synchronously, so a loading screen
    * shows progress between calls made on the same thread. Most ids load only while their field is
    * null, which makes repeats cheap. Ids 4 and 7 reload every time, id 2 replaces the car sprite
    * whenever selectedTruck is 1 to 10, and id 3 always reloads the level data. Id 26 and ids
    * without a case load nothing but still count a step.
    */
   public final void loadAsset(int assetId) {
      switch(assetId) {
      case 0:
         if(this.splashSprite == null) {
            this.splashSprite = new SpriteSet(this.resources.openResource("splash.lqa"));
         }
         break;
      case 1:
         if(this.wheelSprite == null) {
            this.wheelSprite = new SpriteSet(this.resources.openResource("ruedas.lqa"));
         }
         break;
      case 2:
         // Picks the car sprite by selectedTruck 1 to 10; any other value leaves the previous
         // sprite in place.
         switch(this.canvas.selectedTruck) {
         case 1:
            this.carSprite = new SpriteSet(this.resources.openResource("car1.lqa"));
            break;
         case 2:
            this.carSprite = new SpriteSet(this.resources.openResource("car2.lqa"));
            break;
         case 3:
            this.carSprite = new SpriteSet(this.resources.openResource("car3.lqa"));
            break;
         case 4:
            this.carSprite = new SpriteSet(this.resources.openResource("car4.lqa"));
            break;
         case 5:
            this.carSprite = new SpriteSet(this.resources.openResource("car5.lqa"));
            break;
         case 6:
            this.carSprite = new SpriteSet(this.resources.openResource("car6.lqa"));
            break;
         case 7:
            this.carSprite = new SpriteSet(this.resources.openResource("car7.lqa"));
            break;
         case 8:
            this.carSprite = new SpriteSet(this.resources.openResource("car8.lqa"));
            break;
         case 9:
            this.carSprite = new SpriteSet(this.resources.openResource("car9.lqa"));
            break;
         case 10:
            this.carSprite = new SpriteSet(this.resources.openResource("car10.lqa"));
         }
         break;
      case 3:
         // track must already exist; startRace creates it before loading id 3. The two images are
         // kept across levels, while the map and objects are reloaded for currentLevel.
         if(this.track.tileImage == null) {
            this.track.tileImage = ResourceLoader.loadImage("mockupterreno.png");
         }

         if(this.track.backgroundImage == null) {
            this.track.backgroundImage = ResourceLoader.loadImage("mockupestadio.png");
         }

         this.track.loadLevel(this.canvas.currentLevel);
         this.track.loadObjects(this.canvas.currentLevel);
         break;
      case 4:
         this.skyImage = ResourceLoader.loadImage("cieloancho.png");
         break;
      case 5:
         if(this.menuFont == null) {
            // The nested int array is handed to BitmapFont as colour data for its colour sets,
            // which later code picks with setColorSet; drawBlackScreen builds the font with the
            // same literal.
            this.menuFont = new BitmapFont(this.resources.openResource("font_menu.ssf"), new int[][]{{16758016}, {16734014}, {6655231}});
         }
         break;
      case 6:
         if(this.smallFont == null) {
            this.smallFont = new BitmapFont(this.resources.openResource("font_small.ssf"), null);
         }
         break;
      case 7:
         this.coverImage = ResourceLoader.loadImage("cover.png");
         break;
      case 8:
         if(this.menuBackground == null) {
            this.menuBackground = ResourceLoader.loadImage("background_menu.png");
         }
         break;
      case 9:
         if(this.logoImage == null) {
            this.logoImage = ResourceLoader.loadImage("logo.png");
         }
         break;
      case 10:
         if(this.rolloverImage == null) {
            this.rolloverImage = ResourceLoader.loadImage("rollover.png");
         }
         break;
      case 11:
         if(this.carImages == null) {
            // Files c1.png to c10.png go to indices 0 to 9, so index = number - 1; the screens
            // index this array by cursor or by LevelsNum - 1.
            this.carImages = new Image[10];
            int idx = 1;

            while(true) {
               if(idx > 10) {
                  break;
               }

               this.carImages[idx - 1] = ResourceLoader.loadImage(new StringBuffer().append("c").append(idx).append(".png").toString());
               ++idx;
            }
         }
         break;
      case 12:
         if(this.lightImages == null) {
            // Same scheme as id 11: l1.png to l10.png fill indices 0 to 9.
            this.lightImages = new Image[10];
            int idx = 1;

            while(true) {
               if(idx > 10) {
                  break;
               }

               this.lightImages[idx - 1] = ResourceLoader.loadImage(new StringBuffer().append("l").append(idx).append(".png").toString());
               ++idx;
            }
         }
         break;
      case 13:
         if(this.carBarsImage == null) {
            this.carBarsImage = ResourceLoader.loadImage("car_bars.png");
         }
         break;
      case 14:
         if(this.plateFont == null) {
            this.plateFont = new BitmapFont(this.resources.openResource("font_matricula.ssf"), null);
         }
         break;
      case 15:
         if(this.plateImage == null) {
            this.plateImage = ResourceLoader.loadImage("matricula.png");
         }
         break;
      case 16:
         if(this.pickupSprite == null) {
            this.pickupSprite = new SpriteSet(this.resources.openResource("obj_colision.lqa"));
         }
         break;
      case 17:
         if(this.truckSprite == null) {
            this.truckSprite = new SpriteSet(this.resources.openResource("camioneta.lqa"));
         }
         break;
      case 18:
         if(this.carsSprite == null) {
            this.carsSprite = new SpriteSet(this.resources.openResource("coches.lqa"));
         }
         break;
      case 19:
         if(this.iconSprite == null) {
            this.iconSprite = new SpriteSet(this.resources.openResource("iconos.lqa"));
         }
         break;
      case 20:
         if(this.presenterSprite == null) {
            this.presenterSprite = new SpriteSet(this.resources.openResource("presentador.lqa"));
         }
         break;
      case 21:
         if(this.tileRedImage == null) {
            this.tileRedImage = ResourceLoader.loadImage("tile_rojo.png");
         }

         if(this.tileBlueImage == null) {
            this.tileBlueImage = ResourceLoader.loadImage("tile_azul.png");
         }
         break;
      case 22:
         if(this.menuBarImage == null) {
            this.menuBarImage = ResourceLoader.loadImage("barra_menu.png");
         }

         if(this.starBarImage == null) {
            this.starBarImage = ResourceLoader.loadImage("barra_estrellas.png");
         }
         break;
      case 23:
         if(this.tileMeshImage == null) {
            this.tileMeshImage = ResourceLoader.loadImage("malla.png");
         }
         break;
      case 24:
         if(this.mainMusicId == -1) {
            // The MIDI bytes are read whole and handed to soundManager, and the id it returns is
            // what later code uses to address this player.
            this.mainMusicId = this.soundManager.createPlayer(ResourceLoader.readResourceBytes("main.mid"), 0);
         }
         break;
      case 25:
         if(this.gameMusicId == -1) {
            this.gameMusicId = this.soundManager.createPlayer(ResourceLoader.readResourceBytes("game.mid"), 0);
         }
         break;
      case 26:
      default:
         break;
      case 27:
         if(this.explosionSprite == null) {
            this.explosionSprite = new SpriteSet(this.resources.openResource("explosion_inicio.lqa"));
         }

         if(this.flagImage == null) {
            this.flagImage = ResourceLoader.loadImage("bandera.png");
         }
         break;
      case 28:
         if(this.distanceSprite == null) {
            this.distanceSprite = new SpriteSet(this.resources.openResource("icono_distancia.lqa"));
         }
         break;
      case 29:
         if(this.healthBarImage == null) {
            this.healthBarImage = ResourceLoader.loadImage("barra_salud.png");
         }
         break;
      case 30:
         if(this.flashPhotoSprite == null) {
            this.flashPhotoSprite = new SpriteSet(this.resources.openResource("flash_photo.lqa"));
         }
         break;
      case 31:
         if(this.flashHorizontalSprite == null) {
            this.flashHorizontalSprite = new SpriteSet(this.resources.openResource("flash_horizontal.lqa"));
         }
         break;
      case 32:
         if(this.preloadingImage == null) {
            this.preloadingImage = ResourceLoader.loadImage("preloading.png");
         }
         break;
      case 33:
         if(this.particleSprite == null) {
            this.particleSprite = new SpriteSet(this.resources.openResource("particula.lqa"));
         }
         break;
      case 34:
         if(this.arrowsImage == null) {
            this.arrowsImage = ResourceLoader.loadImage("flechas.png");
         }
         break;
      case 35:
         if(virtualKeysSprite == null) {
            virtualKeysSprite = new SpriteSet(this.resources.openResource("LQVirtualKeys.lqa"));
         }
      }

      // Runs for every id, whether or not anything loaded. Clearing inputQueue drops key presses
      // made during loading. repaint followed by serviceRepaints paints the next frame before
      // returning, so the bar advances even though the loads block the calling thread.
      ++this.loadedSteps;
      this.canvas.inputQueue.clear();
      this.canvas.repaint();
      this.canvas.serviceRepaints();
   }

   /**
    * Starts a new batch of loading or unloading calls. steps must be above 0, because
    * drawLoadingBar divides by it.
    */
   public final void beginLoading(int steps) {
      this.totalSteps = steps;
      this.loadedSteps = 0;
   }

   /**
    * Draws the menu backdrop and a two-part bar from preloadingImage centred on x 180. totalSteps
    * must be above 0, so beginLoading must run before the first frame.
    */
   protected final void drawLoadingBar(Graphics gfx) {
      this.drawBackground(gfx);
      // The first pass shows the image's top 14 rows at y 346 as the empty frame.
      gfx.setClip(180 - this.preloadingImage.getWidth() / 2, 346, this.preloadingImage.getWidth(), 14);
      gfx.drawImage(this.preloadingImage, 180 - this.preloadingImage.getWidth() / 2, 346, 20);
      // The second pass clips to the filled part, 4 pixels in and 4 down, and draws the image 14
      // pixels higher, so image rows 14 to 19 fill that 6-pixel slot. The width is divided by
      // totalSteps before multiplying: a 208-pixel image and 17 steps give 200 / 17 = 11 pixels a
      // step, so the full bar is 187 wide.
      gfx.setClip(180 - this.preloadingImage.getWidth() / 2 + 4, 350, (this.preloadingImage.getWidth() - 8) / this.totalSteps * this.loadedSteps, 6);
      gfx.drawImage(this.preloadingImage, 180 - this.preloadingImage.getWidth() / 2, 336, 20);
   }

   /**
    * Draws visibleItems rows of canvas.itemList from canvas.scrollOffset, each two menu line
    * heights below the last under the logo, with the row at cursorY in colour set 1 over
    * rolloverImage. The row positions use the logo height, so logoImage and menuFont must be
    * loaded, and scrollOffset + visibleItems must not pass the end of itemList.
    */
   public final void drawTextList(Graphics gfx) {
      this.drawBackground(gfx);
      if(this.logoImage != null) {
         gfx.drawImage(this.logoImage, 180, 5, 17);
      }

      gfx.setColor(16711680);

      int i = this.canvas.scrollOffset;

      while(true) {
         int rowCount = this.canvas.visibleItems;
         // visibleItems is read on every pass, so the loop stops at scrollOffset + visibleItems.
         // With scrollOffset 2 and 4 visible items, rows 2 to 5 are drawn at slots 0 to 3.
         if(i >= this.canvas.scrollOffset + rowCount) {
            return;
         }

         clipScreen(gfx);
         if(i == this.canvas.cursorY) {
            this.menuFont.setColorSet(1);
            if(this.rolloverImage != null) {
               // Anchor 6 is VCENTER | LEFT, so the rollover image is centred half a line below
               // the row's top, at the left edge.
               gfx.drawImage(this.rolloverImage, 0, this.logoImage.getHeight() + 5 + 2 * (i - this.canvas.scrollOffset) * this.menuFont.getLineHeight() + this.menuFont.getLineHeight() / 2, 6);
            }

            this.menuFont.drawText(gfx, this.canvas.itemList[i].toCharArray(), 180, this.logoImage.getHeight() + 5 + 2 * (i - this.canvas.scrollOffset) * this.menuFont.getLineHeight(), 17);
            // Colour set 0 is restored so the remaining rows and later screens draw in the default
            // set.
            this.menuFont.setColorSet(0);
         } else {
            this.menuFont.drawText(gfx, this.canvas.itemList[i].toCharArray(), 180, this.logoImage.getHeight() + 5 + 2 * (i - this.canvas.scrollOffset) * this.menuFont.getLineHeight(), 17);
         }

         ++i;
      }
   }

   /**
    * Clears the canvas at its actual size rather than the fixed 360 by 520 and shows text 81 in
    * colour set 1 in a 60-pixel band around the middle. It builds menuFont itself when it is
    * missing, without counting a loading step, so it can run before any batch has loaded fonts.
    */
   public final void drawBlackScreen(Graphics gfx) {
      gfx.setClip(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      gfx.setColor(0);
      gfx.fillRect(0, 0, this.canvas.getWidth(), this.canvas.getHeight());
      if(this.menuFont == null) {
         this.menuFont = new BitmapFont(this.resources.openResource("font_menu.ssf"), new int[][]{{16758016}, {16734014}, {6655231}});
      }

      this.menuFont.setColorSet(1);
      this.menuFont.drawScrollingText(gfx, this.canvas.stringfile[81].toCharArray(), 0, (this.canvas.getHeight() >> 1) - 30, this.canvas.getWidth(), 60, 17, 0, 0, 0);
      this.menuFont.setColorSet(0);
   }

   /**
    * Title text 6 goes at the top, then text 24 scrolls in a box 340 wide. The box starts three
    * (line height + margin) down and stops two of those above y 520. With line height 20 and
    * margin 4 it runs from y 72 to 472.
    */
   public final void drawAboutScreen(Graphics gfx) {
      this.drawBackground(gfx);
      gfx.setColor(16711680);
      this.menuFont.drawText(gfx, this.canvas.stringfile[6].toCharArray(), 180, this.menuFont.getLineHeight(), 17);
      // The scroll position comes back from drawScrollingText and is kept in textScroll, so the
      // text holds its place across frames.
      this.canvas.textScroll = this.smallFont.drawScrollingText(gfx, this.canvas.stringfile[24].toCharArray(), 5, (this.menuFont.getLineHeight() + this.menuFont.getMargin()) * 3, 340, 520 - (this.menuFont.getLineHeight() + this.menuFont.getMargin()) * 5, 17, this.canvas.textScroll, 8, 16777215);
   }

   /**
    * Same layout as drawAboutScreen with title 23 and body 25 but a 350-pixel text width. It reads
    * and writes the same canvas.textScroll as the about screen.
    */
   public final void drawHelpScreen(Graphics gfx) {
      this.drawBackground(gfx);
      gfx.setColor(16711680);
      this.menuFont.drawText(gfx, this.canvas.stringfile[23].toCharArray(), 180, this.menuFont.getLineHeight(), 17);
      this.canvas.textScroll = this.smallFont.drawScrollingText(gfx, this.canvas.stringfile[25].toCharArray(), 5, (this.menuFont.getLineHeight() + this.menuFont.getMargin()) * 3, 350, 520 - (this.menuFont.getLineHeight() + this.menuFont.getMargin()) * 5, 17, this.canvas.textScroll, 8, 16777215);
   }

   /**
    * Shows the truck at cursorY with its light image and four labelled bars for texts 26 to 29.
    * Each bar takes two passes over carBarsImage: image rows 0 to 6 at the bar's y, then image
    * rows 7 to 9 drawn from the stat value's position to the right. cursorY must be 0 to 9 for the
    * image arrays and the Truck tables.
    */
   public final void drawStatBars(Graphics gfx) {
      this.drawBackground(gfx);
      gfx.drawImage(this.logoImage, 180, 3, 17);
      clipScreen(gfx);
      gfx.drawImage(this.carImages[this.canvas.cursorY], 180, 260, 3);
      gfx.drawImage(this.lightImages[this.canvas.cursorY], 180, 346, 3);
      this.smallFont.drawText(gfx, this.canvas.stringfile[26].toCharArray(), 175, 392, 10);
      gfx.setClip(180, 389, this.carBarsImage.getWidth(), 7);
      gfx.drawImage(this.carBarsImage, 180, 389, 20);
      // The second pass starts 2 pixels in plus (width - 4) / 10 pixels per point. With a
      // 104-pixel image that is 10 pixels a point, so a value of 6 starts it at x 242. The image
      // is drawn 5 pixels above the 3-pixel clip, which shows its rows 7 to 9.
      gfx.setClip(180 + 2 + (this.carBarsImage.getWidth() - 4) / 10 * Truck.speedFactor[this.canvas.cursorY], 391, (10 - Truck.speedFactor[this.canvas.cursorY]) * (this.carBarsImage.getWidth() - 4), 3);
      gfx.drawImage(this.carBarsImage, 180, 384, 20);
      this.smallFont.drawText(gfx, this.canvas.stringfile[27].toCharArray(), 175, 405, 10);
      gfx.setClip(180, 402, this.carBarsImage.getWidth(), 7);
      gfx.drawImage(this.carBarsImage, 180, 402, 20);
      gfx.setClip(180 + 2 + (this.carBarsImage.getWidth() - 4) / 10 * Truck.maxHits[this.canvas.cursorY], 404, (10 - Truck.maxHits[this.canvas.cursorY]) * (this.carBarsImage.getWidth() - 4), 3);
      gfx.drawImage(this.carBarsImage, 180, 397, 20);
      this.smallFont.drawText(gfx, this.canvas.stringfile[28].toCharArray(), 175, 418, 10);
      gfx.setClip(180, 415, this.carBarsImage.getWidth(), 7);
      gfx.drawImage(this.carBarsImage, 180, 415, 20);
      gfx.setClip(180 + 2 + (this.carBarsImage.getWidth() - 4) / 10 * Truck.speedFactor[this.canvas.cursorY], 417, (10 - Truck.speedFactor[this.canvas.cursorY]) * (this.carBarsImage.getWidth() - 4), 3);
      gfx.drawImage(this.carBarsImage, 180, 410, 20);
      this.smallFont.drawText(gfx, this.canvas.stringfile[29].toCharArray(), 175, 431, 10);
      gfx.setClip(180, 428, this.carBarsImage.getWidth(), 7);
      gfx.drawImage(this.carBarsImage, 180, 428, 20);
      gfx.setClip(180 + 2 + (this.carBarsImage.getWidth() - 4) / 10 * Truck.steerStep[this.canvas.cursorY], 430, (10 - Truck.steerStep[this.canvas.cursorY]) * (this.carBarsImage.getWidth() - 4), 3);
      gfx.drawImage(this.carBarsImage, 180, 423, 20);
      // Both arrow clips are 17-pixel squares at the screen edges. The image is drawn at x -32 and
      // at 296, so the left arrow shows its columns from 32 and the right arrow its columns from
      // 48. No left arrow on the first entry and no right arrow on the entry at LevelsNum - 1.
      if(this.canvas.cursorY != 0) {
         gfx.setClip(0, 252, 17, 17);
         gfx.drawImage(this.arrowsImage, -32, 260, 6);
      }

      if(this.canvas.cursorY != this.canvas.LevelsNum - 1) {
         gfx.setClip(344, 252, 17, 17);
         gfx.drawImage(this.arrowsImage, 296, 260, 6);
      }

   }

   /**
    * Runs the intro in two phases keyed on the static scrollOffset. First the two halves of
    * logoImage slide in from opposite sides. Then the logo shakes at the centre over explosion
    * animations, followed by a flash and a result text once showResult is set. logoImage,
    * pickupSprite, flashHorizontalSprite and menuFont must be loaded.
    */
   public final void drawIntro(Graphics gfx) {
      clipScreen(gfx);
      gfx.setColor(0);
      gfx.fillRect(0, 0, 360, 520);
      // scrollOffset grows by a third plus one each frame: 0, 1, 2, 3, 5, 7, 10, 14, 19, and on.
      // With a 200-pixel logo the limit is 260. At 85 the test gives 85 + 113 = 198, so it steps
      // to 114. At 114 it gives 266, so the shake phase starts.
      if(scrollOffset + 4 * scrollOffset / 3 < 360 - this.logoImage.getWidth() / 2) {
         if(scrollOffset < 360 - this.logoImage.getWidth() / 2) {
            scrollOffset = 4 * scrollOffset / 3 + 1;
         }

         // Left half: clipped to half the logo width and drawn from x scrollOffset - 180, so it
         // enters from beyond the left edge.
         gfx.setClip(scrollOffset - 180, 208 - this.logoImage.getHeight() / 2, this.logoImage.getWidth() / 2, this.logoImage.getHeight());
         gfx.drawImage(this.logoImage, scrollOffset - 180, 208, 6);
         // Right half: drawn right-anchored (VCENTER | RIGHT) at 540 - scrollOffset and clipped to
         // the half-width strip left of that edge, so it enters from beyond the right edge. The
         // two meet at the centre when scrollOffset is 360 - width / 2.
         gfx.setClip(360 - scrollOffset - this.logoImage.getWidth() / 2 + 180, 208 - this.logoImage.getHeight() / 2, this.logoImage.getWidth() / 2, this.logoImage.getHeight());
         gfx.drawImage(this.logoImage, 360 - scrollOffset + 180, 208, 10);
      } else {
         // Java's % keeps the dividend's sign, so each frame the logo shifts -5 to 5 pixels across
         // and -9 to 9 down.
         int offsetX = this.canvas.random.nextInt() % 6;
         int offsetY = this.canvas.random.nextInt() % 10;

         // explosionPositions holds x,y pairs, so i steps by 2 and explosionTimes is read at each pair's
         // first index.
         for(int i = 0; i < this.canvas.explosionPositions.length; i += 2) {
            this.pickupSprite.drawTimed(gfx, 6, System.currentTimeMillis() - this.canvas.explosionTimes[i], this.canvas.explosionPositions[i], this.canvas.explosionPositions[i + 1], false, 0);
         }

         clipScreen(gfx);
         gfx.drawImage(this.logoImage, offsetX + 180, offsetY + 208, 3);
         // The horizontal flash plays for 400 ms from flashStartTime before the result text
         // replaces it.
         if(this.canvas.flashStartTime + 400L > System.currentTimeMillis() && this.showResult) {
            this.flashHorizontalSprite.drawTimed(gfx, 0, System.currentTimeMillis() - this.canvas.flashStartTime, 180, 390, false, 0);
         } else {
            if(this.showResult) {
               this.menuFont.setColorSet(1);
               // gameMode 2 shows text 3 and mode 1 shows text 2; any other mode shows nothing
               // once the flash ends.
               if(this.canvas.gameMode == 2) {
                  this.menuFont.drawText(gfx, this.canvas.stringfile[3].toCharArray(), 180, 390, 3);
               } else if(this.canvas.gameMode == 1) {
                  this.menuFont.drawText(gfx, this.canvas.stringfile[2].toCharArray(), 180, 390, 3);
               }

               this.menuFont.setColorSet(0);
            }

         }
      }
   }

   /**
    * Animates away from the stat screen. The four labels and bars slide down 20 pixels a frame
    * until slideOffset reaches 130 (0, 20, ..., 120, then 130), and from then on they are not
    * drawn. Three full white frames follow, and after that each frame draws 5 random rays. The
    * truck and light images stay centred throughout. slideOffset and flashCount are not reset
    * here, so a repeat run starts where the last one ended.
    */
   public final void drawTransition(Graphics gfx) {
      clipScreen(gfx);
      gfx.setColor(0);
      gfx.fillRect(0, 0, 360, 520);
      // 120 + 20 is not below 130, so the last step clamps to 130 instead of overshooting to 140.
      if(this.slideOffset + 20 < 130) {
         this.slideOffset += 20;
      } else {
         this.slideOffset = 130;
         if(this.flashCount < 3) {
            gfx.setColor(16777215);
            ++this.flashCount;
            gfx.fillRect(0, 0, 360, 520);
         } else {
            gfx.setColor(GameScreen.colorWhite(44, 0, 100));
            gfx.setClip(0, 0, 360, 520);
            int i = 0;

            while(true) {
               if(i >= 5) {
                  break;
               }

               // Each ray joins a point on a 520-pixel circle to one on a smaller circle whose
               // radius comes from randomInRange(15, 260). Both x values come from interpolate
               // with the same percent, and circleY turns each into the matching y on its circle.
               // The four drawLine calls mirror the ray into every quadrant around the centre
               // (180, 260).
               int radius = this.canvas.randomInRange(15, 260);
               int percent = this.canvas.randomInRange(0, 100);
               int outerX = GameScreen.interpolate(520, 0, percent, 100L);
               int outerY = this.circleY(outerX, 520, 0, 0);
               int innerX = GameScreen.interpolate(radius, 0, percent, 100L);
               int innerY = this.circleY(innerX, radius, 0, 0);
               gfx.drawLine(180 - outerX, 260 - outerY, 180 - innerX, 260 - innerY);
               gfx.drawLine(180 - outerX, outerY + 260, 180 - innerX, innerY + 260);
               gfx.drawLine(outerX + 180, 260 - outerY, innerX + 180, 260 - innerY);
               gfx.drawLine(outerX + 180, outerY + 260, innerX + 180, innerY + 260);
               ++i;
            }
         }
      }

      clipScreen(gfx);
      gfx.drawImage(this.carImages[this.canvas.cursorY], 180, 260, 3);
      gfx.drawImage(this.lightImages[this.canvas.cursorY], 180, 346, 3);
      // While sliding, the label rows start at y 346 to 388, 14 pixels apart, and all move down by
      // slideOffset; the value strips are not drawn in this screen.
      if(this.slideOffset != 130) {
         this.smallFont.drawText(gfx, this.canvas.stringfile[26].toCharArray(), 175, 349 + this.slideOffset, 10);
         gfx.setClip(180, 346 + this.slideOffset, this.carBarsImage.getWidth(), 7);
         gfx.drawImage(this.carBarsImage, 180, 346 + this.slideOffset, 20);
         this.smallFont.drawText(gfx, this.canvas.stringfile[27].toCharArray(), 175, 363 + this.slideOffset, 10);
         gfx.setClip(180, 360 + this.slideOffset, this.carBarsImage.getWidth(), 7);
         gfx.drawImage(this.carBarsImage, 180, 360 + this.slideOffset, 20);
         this.smallFont.drawText(gfx, this.canvas.stringfile[28].toCharArray(), 175, 377 + this.slideOffset, 10);
         gfx.setClip(180, 374 + this.slideOffset, this.carBarsImage.getWidth(), 7);
         gfx.drawImage(this.carBarsImage, 180, 374 + this.slideOffset, 20);
         this.smallFont.drawText(gfx, this.canvas.stringfile[29].toCharArray(), 175, 391 + this.slideOffset, 10);
         gfx.setClip(180, 388 + this.slideOffset, this.carBarsImage.getWidth(), 7);
         gfx.drawImage(this.carBarsImage, 180, 388 + this.slideOffset, 20);
      }
   }

   /**
    * Shows the plate with text 53 followed by currentLevel, arrows for moving between unlocked
    * levels, and the best time and hit count stored for currentLevel. logoImage, plateImage,
    * plateFont, arrowsImage, menuFont and smallFont must be loaded. currentLevel must run from 1
    * to the length of bestTimes and bestHits.
    */
   public final void drawStageSelect(Graphics gfx) {
      this.drawBackground(gfx);
      if(this.logoImage != null) {
         gfx.drawImage(this.logoImage, 180, 3, 17);
      }

      gfx.drawImage(this.plateImage, 180, this.logoImage.getHeight() + 5, 17);
      // Left arrow unless on level 1; right arrow only while a higher level is unlocked.
      // currentLevel is 1-based, hence - 1 on the record arrays.
      if(this.canvas.currentLevel != 1) {
         gfx.setClip(0, this.logoImage.getHeight() + 5 + this.plateImage.getHeight() / 2 - 8, 17, 17);
         gfx.drawImage(this.arrowsImage, -32, this.logoImage.getHeight() + 5 + this.plateImage.getHeight() / 2, 6);
      }

      if(this.canvas.currentLevel < this.canvas.maxLevel && this.canvas.maxLevel > 1) {
         gfx.setClip(344, this.logoImage.getHeight() + 5 + this.plateImage.getHeight() / 2 - 8, 17, 17);
         gfx.drawImage(this.arrowsImage, 296, this.logoImage.getHeight() + 5 + this.plateImage.getHeight() / 2, 6);
      }

      this.plateFont.drawText(gfx, new StringBuffer().append(this.canvas.stringfile[53]).append(this.canvas.currentLevel).toString().toCharArray(), 180, this.logoImage.getHeight() + 5 + this.plateImage.getHeight() / 2, 3);
      String t = new StringBuffer().append(this.canvas.stringfile[37]).append(": ").toString();
      String h = new StringBuffer().append(this.canvas.stringfile[38]).append(": ").toString();
      // bestTimes holds times as text. Replacing each ':' with '0' lets parseInt test for a
      // non-zero time: "01:23" becomes 1023 and is shown, while "00:00" becomes 0 and shows " - ".
      // Any other non-digit makes parseInt throw NumberFormatException. A null entry leaves the
      // label with no value.
      if(this.canvas.bestTimes[this.canvas.currentLevel - 1] != null) {
         int timeValue = Integer.parseInt(this.canvas.bestTimes[this.canvas.currentLevel - 1].replace(':', '0'));
         if(timeValue > 0) {
            t = t.concat(this.canvas.bestTimes[this.canvas.currentLevel - 1]);
         } else {
            t = t.concat(" - ");
         }
      }

      this.smallFont.drawText(gfx, t.toCharArray(), 180, this.logoImage.getHeight() + 5 + this.plateImage.getHeight() + this.menuFont.getLineHeight(), 17);
      t = new StringBuffer().append(this.canvas.stringfile[37]).append(": ").toString();
      h = new StringBuffer().append(this.canvas.stringfile[38]).append(": ").toString();
      if(this.canvas.bestTimes[this.canvas.currentLevel - 1] != null) {
         int timeValue = Integer.parseInt(this.canvas.bestTimes[this.canvas.currentLevel - 1].replace(':', '0'));
         if(timeValue > 0) {
            t = t.concat(this.canvas.bestTimes[this.canvas.currentLevel - 1]);
         } else {
            t = t.concat(" - ");
         }
      }

      this.smallFont.drawText(gfx, t.toCharArray(), 180, this.logoImage.getHeight() + 5 + this.plateImage.getHeight() + this.menuFont.getLineHeight(), 17);
      // A count of 0 or less shows " - ", so a stored 0 reads as no record.
      if(this.canvas.bestHits[this.canvas.currentLevel - 1] > 0) {
         h = h.concat(new StringBuffer().append("").append(this.canvas.bestHits[this.canvas.currentLevel - 1]).toString());
      } else {
         h = h.concat(" - ");
      }

      this.smallFont.drawText(gfx, h.toCharArray(), 180, this.logoImage.getHeight() + 5 + this.plateImage.getHeight() + (this.menuFont.getLineHeight() << 1), 17);
   }

   /**
    * Shows the race result over a tiled tileMeshImage: a title bar with text 43, the menu bar, and
    * a red panel (type 0). After a win the panel shows presenter animation 2 and text 41;
    * otherwise animation 1 and text 42. The text box starts right of the presenter sprite when it
    * is loaded, or at x 51 when it is not.
    */
   public final void drawRaceEnd(Graphics gfx) {
      clipScreen(gfx);

      // Tiles by the image's own size, so any tile size covers the screen. drawRaceStart and
      // drawRaceRanking step by a fixed 32 instead.
      for(int py = 0; py < 520; py += this.tileMeshImage.getHeight()) {
         for(int px = 0; px < 360; px += this.tileMeshImage.getWidth()) {
            gfx.drawImage(this.tileMeshImage, px, py, 20);
         }
      }

      if(this.starBarImage != null) {
         gfx.drawImage(this.starBarImage, 0, 16, 20);
      } else {
         gfx.setColor(2899068);
         gfx.fillRect(0, 16, 360, this.menuFont.getLineHeight() << 1);
      }

      if(this.menuBarImage != null) {
         // Anchor 36 is BOTTOM | LEFT, so the bar sits on the bottom edge at y 520. The fallback
         // is a 15-pixel strip in the same colour drawBackground fills with.
         gfx.drawImage(this.menuBarImage, 0, 520, 36);
      } else {
         gfx.setColor(2105626);
         gfx.fillRect(0, 505, 360, 15);
      }

      this.menuFont.drawText(gfx, this.canvas.stringfile[43].toCharArray(), 180, 16 + this.starBarImage.getHeight() / 2, 3);
      this.drawPanel(gfx, 45, 104, 270, 173, (byte)0);
      if(this.canvas.raceWon) {
         if(this.presenterSprite == null) {
            this.smallFont.drawTextBox(gfx, this.canvas.stringfile[41].toCharArray(), 51, 104 + this.smallFont.getLineHeight(), 180, 130, 3, 0, 4);
         } else {
            this.presenterSprite.drawTimed(gfx, 2, System.currentTimeMillis(), 11, 74, true, 0);
            this.smallFont.drawTextBox(gfx, this.canvas.stringfile[41].toCharArray(), 11 + this.presenterSprite.getWidth(0), 104 + this.smallFont.getLineHeight(), 180, 130, 3, 0, 4);
         }
      } else if(this.presenterSprite != null) {
         this.presenterSprite.drawTimed(gfx, 1, System.currentTimeMillis(), 11, 74, true, 0);
         this.smallFont.drawTextBox(gfx, this.canvas.stringfile[42].toCharArray(), 11 + this.presenterSprite.getWidth(0), 104 + this.smallFont.getLineHeight() + 5, 180, 130, 3, 0, 5);
      } else {
         this.smallFont.drawTextBox(gfx, this.canvas.stringfile[42].toCharArray(), 51, 104 + this.smallFont.getLineHeight() + 5, 180, 130, 3, 0, 5);
      }

   }

   /**
    * Same frame as drawRaceEnd, with title 55, presenter animation 0 and canvas.driverName in the
    * text box. The box sits 2 pixels further right than the result text and uses anchor 17 instead
    * of 3.
    */
   public final void drawRaceStart(Graphics gfx) {
      clipScreen(gfx);

      for(int py = 0; py < 520; py += 32) {
         for(int px = 0; px < 360; px += 32) {
            gfx.drawImage(this.tileMeshImage, px, py, 20);
         }
      }

      if(this.starBarImage != null) {
         gfx.drawImage(this.starBarImage, 0, 16, 20);
      } else {
         gfx.setColor(2899068);
         gfx.fillRect(0, 16, 360, this.menuFont.getLineHeight() << 1);
      }

      if(this.menuBarImage != null) {
         gfx.drawImage(this.menuBarImage, 0, 520, 36);
      } else {
         gfx.setColor(2105626);
         gfx.fillRect(0, 505, 360, 15);
      }

      this.menuFont.drawText(gfx, this.canvas.stringfile[55].toCharArray(), 180, 16 + this.starBarImage.getHeight() / 2, 3);
      this.drawPanel(gfx, 45, 104, 270, 173, (byte)0);
      if(this.presenterSprite != null) {
         this.presenterSprite.drawTimed(gfx, 0, System.currentTimeMillis(), 11, 74, true, 0);
         this.smallFont.drawTextBox(gfx, this.canvas.driverName.toCharArray(), 11 + this.presenterSprite.getWidth(0) + 2, 104 + this.smallFont.getLineHeight(), 180, 130, 17, 0, 5);
      } else {
         this.smallFont.drawTextBox(gfx, this.canvas.driverName.toCharArray(), 53, 104 + this.smallFont.getLineHeight(), 180, 130, 17, 0, 5);
      }
   }

   /**
    * drawRaceEnd's layout plus a blue panel (type 1) from y 260. The panel shows values 1 to 4 of
    * the player's rankTable row, labelled with texts 70 to 73, at 4, 6, 8 and 10 small line
    * heights below its top. selectedTruck is 1-based and narrowed to a byte.
    */
   public final void drawRaceRanking(Graphics gfx) {
      byte truck = (byte)this.canvas.selectedTruck;
      clipScreen(gfx);

      for(int py = 0; py < 520; py += 32) {
         for(int px = 0; px < 360; px += 32) {
            gfx.drawImage(this.tileMeshImage, px, py, 20);
         }
      }

      if(this.starBarImage != null) {
         gfx.drawImage(this.starBarImage, 0, 16, 20);
      } else {
         gfx.setColor(2899068);
         gfx.fillRect(0, 16, 360, this.menuFont.getLineHeight() << 1);
      }

      if(this.menuBarImage != null) {
         gfx.drawImage(this.menuBarImage, 0, 520, 36);
      } else {
         gfx.setColor(2105626);
         gfx.fillRect(0, 505, 360, 15);
      }

      this.menuFont.drawText(gfx, this.canvas.stringfile[43].toCharArray(), 180, 16 + this.starBarImage.getHeight() / 2, 3);
      this.drawPanel(gfx, 45, 104, 270, 173, (byte)0);
      if(this.canvas.raceWon) {
         if(this.presenterSprite != null) {
            this.presenterSprite.drawTimed(gfx, 2, System.currentTimeMillis(), 11, 74, false, 0);
            this.smallFont.drawTextBox(gfx, this.canvas.stringfile[41].toCharArray(), 11 + this.presenterSprite.getWidth(0), 104 + this.smallFont.getLineHeight(), 180, 130, 3, 0, 4);
         } else {
            this.smallFont.drawTextBox(gfx, this.canvas.stringfile[41].toCharArray(), 51, 104 + this.smallFont.getLineHeight(), 180, 130, 3, 0, 4);
         }
      } else if(this.presenterSprite != null) {
         this.presenterSprite.drawTimed(gfx, 1, System.currentTimeMillis(), 11, 74, false, 0);
         this.smallFont.drawTextBox(gfx, this.canvas.stringfile[42].toCharArray(), 11 + this.presenterSprite.getWidth(0), 104 + this.smallFont.getLineHeight() + 5, 180, 130, 3, 0, 5);
      } else {
         this.smallFont.drawTextBox(gfx, this.canvas.stringfile[42].toCharArray(), 51, 104 + this.smallFont.getLineHeight() + 5, 180, 130, 3, 0, 5);
      }

      this.drawPanel(gfx, 45, 260, 270, 208, (byte)1);
      this.menuFont.drawText(gfx, this.canvas.stringfile[76].toCharArray(), 180, 260 + this.smallFont.getLineHeight(), 17);

      // The rankTable row of the player's truck (column 0 is 0-based, hence truck - 1) supplies
      // the four values; the rivals' rows are ignored.
      for(byte rank = 0; rank < this.canvas.rankTable.length; ++rank) {
         if(this.canvas.rankTable[rank][0] == truck - 1) {
            this.smallFont.drawText(gfx, new StringBuffer().append(this.canvas.stringfile[70]).append("  ").append(this.canvas.rankTable[rank][1]).toString().toCharArray(), 90, 260 + (this.smallFont.getLineHeight() << 2), 20);
            this.smallFont.drawText(gfx, new StringBuffer().append(this.canvas.stringfile[71]).append("  ").append(this.canvas.rankTable[rank][2]).toString().toCharArray(), 90, 260 + this.smallFont.getLineHeight() * 6, 20);
            this.smallFont.drawText(gfx, new StringBuffer().append(this.canvas.stringfile[72]).append("  ").append(this.canvas.rankTable[rank][3]).toString().toCharArray(), 90, 260 + (this.smallFont.getLineHeight() << 3), 20);
            this.smallFont.drawText(gfx, new StringBuffer().append(this.canvas.stringfile[73]).append("  ").append(this.canvas.rankTable[rank][4]).toString().toCharArray(), 90, 260 + this.smallFont.getLineHeight() * 10, 20);
            break;
         }
      }

   }

   /**
    * Draws a framed panel from 12 by 12 cells of a tile image. The image's top-left cell is the
    * corner, the next cell along repeats over the edges and middle, and the image's last 12
    * columns and rows form the far edges. With a 36 by 36 image this acts as a 3 by 3 grid.
    * Horizontally the panel spans x 45 to 290; py and height set the vertical span. type 0 uses
    * tileRedImage, 1 uses tileBlueImage, and other values draw nothing. The clip is left on the
    * last cell drawn.
    */
   private void drawPanel(Graphics gfx, int px, int py, int width, int height, byte type) {
      if(type == 0) {
         gfx.setClip(45, py, 12, 12);
         gfx.drawImage(this.tileRedImage, 45, py, 20);

         int sx;
         // Each edge clip starts 12 pixels right of where the image is drawn, so it shows the
         // image's second column of cells. sx runs 45 to 261, which puts cells from 57 to 285, and
         // the extra cell at 266 fills up to 278.
         for(sx = 45; sx < 270; sx += 12) {
            gfx.setClip(sx + 12, py, 12, 12);
            gfx.drawImage(this.tileRedImage, sx, py, 20);
         }

         gfx.setClip(266, py, 12, 12);
         gfx.drawImage(this.tileRedImage, 254, py, 20);
         gfx.setClip(278, py, 12, 12);
         // Anchor 24 (TOP | RIGHT) at x 290 puts the image's right edge at 290, so the clip from
         // 278 shows its last 12 columns as the corner.
         gfx.drawImage(this.tileRedImage, 290, py, 24);

         // Middle rows draw the image 12 pixels above the clip, showing its second row of cells.
         // With py 104 and height 173 the rows sit at y 116 to 260 and the bottom row's clip
         // starts at 265, so the last middle row and the bottom row overlap by 7 pixels.
         for(int sy = py + 12; sy < py + height - 12; sy += 12) {
            gfx.setClip(45, sy, 12, 12);
            gfx.drawImage(this.tileRedImage, 45, sy - 12, 20);

            for(sx = 45; sx < 270; sx += 12) {
               gfx.setClip(sx + 12, sy, 12, 12);
               gfx.drawImage(this.tileRedImage, sx, sy - 12, 20);
            }

            gfx.setClip(266, sy, 12, 12);
            gfx.drawImage(this.tileRedImage, 254, sy - 12, 20);
            gfx.setClip(278, sy, 12, 12);
            gfx.drawImage(this.tileRedImage, 290, sy - 12, 24);
         }

         gfx.setClip(45, py + height - 12, 12, 12);
         // Anchors 36 (BOTTOM | LEFT) and 40 (BOTTOM | RIGHT) line the image's bottom edge up with
         // py + height, so each clip shows its last 12 rows.
         gfx.drawImage(this.tileRedImage, 45, py + height, 36);

         for(sx = 45; sx < 270; sx += 12) {
            gfx.setClip(sx + 12, py + height - 12, 12, 12);
            gfx.drawImage(this.tileRedImage, sx, py + height, 36);
         }

         gfx.setClip(266, py + height - 12, 12, 12);
         gfx.drawImage(this.tileRedImage, 254, py + height, 36);
         gfx.setClip(278, py + height - 12, 12, 12);
         gfx.drawImage(this.tileRedImage, 290, py + height, 40);
      } else if(type == 1) {
         // Same cell layout as type 0, drawn from tileBlueImage.
         gfx.setClip(45, py, 12, 12);
         gfx.drawImage(this.tileBlueImage, 45, py, 20);

         int sx;
         for(sx = 45; sx < 270; sx += 12) {
            gfx.setClip(sx + 12, py, 12, 12);
            gfx.drawImage(this.tileBlueImage, sx, py, 20);
         }

         gfx.setClip(266, py, 12, 12);
         gfx.drawImage(this.tileBlueImage, 254, py, 20);
         gfx.setClip(278, py, 12, 12);
         gfx.drawImage(this.tileBlueImage, 290, py, 24);

         for(int sy = py + 12; sy < py + height - 12; sy += 12) {
            gfx.setClip(45, sy, 12, 12);
            gfx.drawImage(this.tileBlueImage, 45, sy - 12, 20);

            for(sx = 45; sx < 270; sx += 12) {
               gfx.setClip(sx + 12, sy, 12, 12);
               gfx.drawImage(this.tileBlueImage, sx, sy - 12, 20);
            }

            gfx.setClip(266, sy, 12, 12);
            gfx.drawImage(this.tileBlueImage, 254, sy - 12, 20);
            gfx.setClip(278, sy, 12, 12);
            gfx.drawImage(this.tileBlueImage, 290, sy - 12, 24);
         }

         gfx.setClip(45, py + height - 12, 12, 12);
         gfx.drawImage(this.tileBlueImage, 45, py + height, 36);

         for(sx = 45; sx < 270; sx += 12) {
            gfx.setClip(sx + 12, py + height - 12, 12, 12);
            gfx.drawImage(this.tileBlueImage, sx, py + height, 36);
         }

         gfx.setClip(266, py + height - 12, 12, 12);
         gfx.drawImage(this.tileBlueImage, 254, py + height, 36);
         gfx.setClip(278, py + height - 12, 12, 12);
         gfx.drawImage(this.tileBlueImage, 290, py + height, 40);
      }

   }

   /**
    * Animates the race tally one count per frame. Row k, in STAT_INDEX declaration order, counts
    * "x n" up from 0 while countPhase is k, then shows "x count = count * statValues" for good.
    * After the ninth row the phase goes to 9 and then to 10, and only then is the total line
    * drawn. countedItems and countPhase must be 0 when the tally begins, and iconSprite and both
    * fonts must be loaded.
    */
   public final void drawScoreTally(Graphics gfx) {
      this.drawBackground(gfx);
      this.menuFont.drawText(gfx, this.canvas.stringfile[35].toCharArray(), 180, 20 + this.smallFont.getLineHeight() / 2, 17);
      this.iconSprite.drawTimed(gfx, STAT_INDEX_0, 0L, 15, 40 + this.smallFont.getLineHeight() / 2, true, 0);
      // Example with stepScores[0] = 3: frames show x 0, x 1, then x 2. At x 2 countedItems equals
      // 3 - 1, so it resets to 0 and countPhase becomes 1. The row shows "x 3 = 60" from then on.
      // The next row starts counting in the same call, because it reads countPhase after this
      // change.
      if(this.countedItems < this.canvas.stepScores[STAT_INDEX_0] && this.countPhase == 0) {
         // Every count lines up at 30 plus the width of icon 2, whatever icon is on the row, so
         // the numbers form one column.
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.countedItems).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + this.iconSprite.getHeight(STAT_INDEX_0) / 2, 6);
         if(this.countedItems == this.canvas.stepScores[STAT_INDEX_0] - 1) {
            this.countedItems = 0;
            ++this.countPhase;
         } else {
            ++this.countedItems;
         }
      } else if(this.countPhase == 0) {
         ++this.countPhase;
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_0]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_0] * statValues[STAT_INDEX_0]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + this.iconSprite.getHeight(STAT_INDEX_0) / 2, 6);
      } else if(this.countPhase > 0) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_0]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_0] * statValues[STAT_INDEX_0]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + this.iconSprite.getHeight(STAT_INDEX_0) / 2, 6);
      }

      // y is each row's offset from the first: the previous icon's height plus one small line
      // height per row.
      int y = 0 + (this.iconSprite.getHeight(STAT_INDEX_0) + this.smallFont.getLineHeight());
      this.iconSprite.drawTimed(gfx, STAT_INDEX_8, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      if(this.countedItems < this.canvas.stepScores[STAT_INDEX_8] && this.countPhase == 1) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.countedItems).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_8) / 2, 6);
         if(this.countedItems == this.canvas.stepScores[STAT_INDEX_8] - 1) {
            this.countedItems = 0;
            ++this.countPhase;
         } else {
            ++this.countedItems;
         }
      } else if(this.countPhase == 1) {
         ++this.countPhase;
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_8]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_8] * statValues[STAT_INDEX_8]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_8) / 2, 6);
      } else if(this.countPhase > 1) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_8]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_8] * statValues[STAT_INDEX_8]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_8) / 2, 6);
      }

      y += this.iconSprite.getHeight(STAT_INDEX_8) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_1, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      if(this.countedItems < this.canvas.stepScores[STAT_INDEX_1] && this.countPhase == 2) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.countedItems).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_1) / 2, 6);
         if(this.countedItems == this.canvas.stepScores[STAT_INDEX_1] - 1) {
            this.countedItems = 0;
            ++this.countPhase;
         } else {
            ++this.countedItems;
         }
      } else if(this.countPhase == 2) {
         ++this.countPhase;
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_1]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_1] * statValues[STAT_INDEX_1]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_1) / 2, 6);
      } else if(this.countPhase > 2) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_1]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_1] * statValues[STAT_INDEX_1]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_1) / 2, 6);
      }

      y += this.iconSprite.getHeight(STAT_INDEX_1) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_2, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      if(this.countedItems < this.canvas.stepScores[STAT_INDEX_2] && this.countPhase == 3) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.countedItems).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_2) / 2, 6);
         if(this.countedItems == this.canvas.stepScores[STAT_INDEX_2] - 1) {
            this.countedItems = 0;
            ++this.countPhase;
         } else {
            ++this.countedItems;
         }
      } else if(this.countPhase == 3) {
         ++this.countPhase;
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_2]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_2] * statValues[STAT_INDEX_2]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_2) / 2, 6);
      } else if(this.countPhase > 3) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_2]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_2] * statValues[STAT_INDEX_2]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_2) / 2, 6);
      }

      y += this.iconSprite.getHeight(STAT_INDEX_2) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_4, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      if(this.countedItems < this.canvas.stepScores[STAT_INDEX_4] & this.countPhase == 4) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.countedItems).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_4) / 2, 6);
         if(this.countedItems == this.canvas.stepScores[STAT_INDEX_4] - 1) {
            this.countedItems = 0;
            ++this.countPhase;
         } else {
            ++this.countedItems;
         }
      } else if(this.countPhase == 4) {
         ++this.countPhase;
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_4]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_4] * statValues[STAT_INDEX_4]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_4) / 2, 6);
      } else if(this.countPhase > 4) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_4]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_4] * statValues[STAT_INDEX_4]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_4) / 2, 6);
      }

      y += this.iconSprite.getHeight(STAT_INDEX_4) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_3, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      if(this.countedItems < this.canvas.stepScores[STAT_INDEX_3] && this.countPhase == 5) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.countedItems).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_3) / 2, 6);
         if(this.countedItems == this.canvas.stepScores[STAT_INDEX_3] - 1) {
            this.countedItems = 0;
            ++this.countPhase;
         } else {
            ++this.countedItems;
         }
      } else if(this.countPhase == 5) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_3]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_3] * statValues[STAT_INDEX_3]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_3) / 2, 6);
         ++this.countPhase;
      } else if(this.countPhase > 5) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_3]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_3] * statValues[STAT_INDEX_3]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_3) / 2, 6);
      }

      y += this.iconSprite.getHeight(STAT_INDEX_3) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_6, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      if(this.countedItems < this.canvas.stepScores[STAT_INDEX_6] && this.countPhase == 6) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.countedItems).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_6) / 2, 6);
         if(this.countedItems == this.canvas.stepScores[STAT_INDEX_6] - 1) {
            this.countedItems = 0;
            ++this.countPhase;
         } else {
            ++this.countedItems;
         }
      } else if(this.countPhase == 6) {
         ++this.countPhase;
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_6]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_6] * statValues[STAT_INDEX_6]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_6) / 2, 6);
      } else if(this.countPhase > 6) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_6]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_6] * statValues[STAT_INDEX_6]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_6) / 2, 6);
      }

      y += this.iconSprite.getHeight(STAT_INDEX_6) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_5, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      if(this.countedItems < this.canvas.stepScores[STAT_INDEX_5] && this.countPhase == 7) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.countedItems).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_5) / 2, 6);
         if(this.countedItems == this.canvas.stepScores[STAT_INDEX_5] - 1) {
            this.countedItems = 0;
            ++this.countPhase;
         } else {
            ++this.countedItems;
         }
      } else if(this.countPhase == 7) {
         ++this.countPhase;
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_5]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_5] * statValues[STAT_INDEX_5]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_5) / 2, 6);
      } else if(this.countPhase > 7) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_5]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_5] * statValues[STAT_INDEX_5]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_5) / 2, 6);
      }

      y += this.iconSprite.getHeight(STAT_INDEX_5) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_7, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      if(this.countedItems < this.canvas.stepScores[STAT_INDEX_7] && this.countPhase == 8) {
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.countedItems).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_7) / 2, 6);
         if(this.countedItems == this.canvas.stepScores[STAT_INDEX_7] - 1) {
            this.countedItems = 0;
            ++this.countPhase;
         } else {
            ++this.countedItems;
         }
      } else if(this.countPhase == 8) {
         ++this.countPhase;
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_7]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_7] * statValues[STAT_INDEX_7]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_7) / 2, 6);
      } else if(this.countPhase > 8) {
         // The last row also takes the phase from 9 to 10 one frame after it settles, and that
         // releases the total line below.
         this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.stepScores[STAT_INDEX_7]).append(" = ").append(this.canvas.stepScores[STAT_INDEX_7] * statValues[STAT_INDEX_7]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_7) / 2, 6);
         if(this.countPhase == 9) {
            ++this.countPhase;
         }
      }

      // The total shows canvas.score as it stands, not a sum of the rows drawn above.
      if(this.countPhase > 9) {
         y += this.iconSprite.getHeight(STAT_INDEX_7) + this.smallFont.getLineHeight();
         this.smallFont.drawText(gfx, new StringBuffer().append(this.canvas.stringfile[46]).append(": ").append(this.canvas.score).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_5) / 2, 6);
      }

   }

   /**
    * Shows lifetime totals. It draws text 45 with canvas.usageCount, then one row per stat in
    * drawScoreTally's order, each "x total = total * statValues". Last comes text 46 with the sum
    * of those rows, computed here. Example: 5 items at index 0 and 2 at index 3 add 5 * 20 + 2 *
    * -10 = 80.
    */
   public final void drawTotalScores(Graphics gfx) {
      this.drawBackground(gfx);
      this.menuFont.drawText(gfx, this.canvas.stringfile[36].toCharArray(), 180, 20 + this.smallFont.getLineHeight() / 2, 17);
      int y = 0 + (this.smallFont.getLineHeight() << 1);
      this.smallFont.drawText(gfx, new StringBuffer().append(this.canvas.stringfile[45]).append(": ").append(this.canvas.usageCount).toString().toCharArray(), 15, 40 + this.iconSprite.getHeight(0) / 2 + y, 6);
      y += this.smallFont.getLineHeight() << 1;
      int sum = 0;
      this.iconSprite.drawTimed(gfx, STAT_INDEX_0, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.statTotals[STAT_INDEX_0]).append(" = ").append(this.canvas.statTotals[STAT_INDEX_0] * statValues[STAT_INDEX_0]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_0) / 2, 6);
      sum += this.canvas.statTotals[STAT_INDEX_0] * statValues[STAT_INDEX_0];
      y += this.iconSprite.getHeight(STAT_INDEX_0) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_8, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.statTotals[STAT_INDEX_8]).append(" = ").append(this.canvas.statTotals[STAT_INDEX_8] * statValues[STAT_INDEX_8]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_8) / 2, 6);
      sum += this.canvas.statTotals[STAT_INDEX_8] * statValues[STAT_INDEX_8];
      y += this.iconSprite.getHeight(STAT_INDEX_8) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_1, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.statTotals[STAT_INDEX_1]).append(" = ").append(this.canvas.statTotals[STAT_INDEX_1] * statValues[STAT_INDEX_1]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_1) / 2, 6);
      sum += this.canvas.statTotals[STAT_INDEX_1] * statValues[STAT_INDEX_1];
      y += this.iconSprite.getHeight(STAT_INDEX_1) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_2, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.statTotals[STAT_INDEX_2]).append(" = ").append(this.canvas.statTotals[STAT_INDEX_2] * statValues[STAT_INDEX_2]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_2) / 2, 6);
      sum += this.canvas.statTotals[STAT_INDEX_2] * statValues[STAT_INDEX_2];
      y += this.iconSprite.getHeight(STAT_INDEX_2) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_4, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.statTotals[STAT_INDEX_4]).append(" = ").append(this.canvas.statTotals[STAT_INDEX_4] * statValues[STAT_INDEX_4]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_4) / 2, 6);
      sum += this.canvas.statTotals[STAT_INDEX_4] * statValues[STAT_INDEX_4];
      y += this.iconSprite.getHeight(STAT_INDEX_4) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_3, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.statTotals[STAT_INDEX_3]).append(" = ").append(this.canvas.statTotals[STAT_INDEX_3] * statValues[STAT_INDEX_3]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_3) / 2, 6);
      sum += this.canvas.statTotals[STAT_INDEX_3] * statValues[STAT_INDEX_3];
      y += this.iconSprite.getHeight(STAT_INDEX_3) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_6, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.statTotals[STAT_INDEX_6]).append(" = ").append(this.canvas.statTotals[STAT_INDEX_6] * statValues[STAT_INDEX_6]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_6) / 2, 6);
      sum += this.canvas.statTotals[STAT_INDEX_6] * statValues[STAT_INDEX_6];
      y += this.iconSprite.getHeight(STAT_INDEX_6) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_5, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.statTotals[STAT_INDEX_5]).append(" = ").append(this.canvas.statTotals[STAT_INDEX_5] * statValues[STAT_INDEX_5]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_5) / 2, 6);
      sum += this.canvas.statTotals[STAT_INDEX_5] * statValues[STAT_INDEX_5];
      y += this.iconSprite.getHeight(STAT_INDEX_5) + this.smallFont.getLineHeight();
      this.iconSprite.drawTimed(gfx, STAT_INDEX_7, 0L, 15, 40 + this.smallFont.getLineHeight() / 2 + y, true, 0);
      this.smallFont.drawText(gfx, new StringBuffer().append("x ").append(this.canvas.statTotals[STAT_INDEX_7]).append(" = ").append(this.canvas.statTotals[STAT_INDEX_7] * statValues[STAT_INDEX_7]).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_7) / 2, 6);
      sum += this.canvas.statTotals[STAT_INDEX_7] * statValues[STAT_INDEX_7];
      y += this.iconSprite.getHeight(STAT_INDEX_7) + this.smallFont.getLineHeight();
      this.smallFont.drawText(gfx, new StringBuffer().append(this.canvas.stringfile[46]).append(": ").append(sum).toString().toCharArray(), 30 + this.iconSprite.getWidth(STAT_INDEX_2), 40 + this.smallFont.getLineHeight() / 2 + y + this.iconSprite.getHeight(STAT_INDEX_5) / 2, 6);
   }

   /**
    * Table of every rankTable row. Column 0 names the truck through text 59 + index, and columns 1
    * to 5 print in fixed columns measured back from x 360 in small line heights. With line height
    * 10 the headers sit at x 240, 260, 280, 300 and 350, and the values at 240, 260, 280, 300 and
    * 340.
    */
   public final void drawRankingList(Graphics gfx) {
      byte truck = (byte)this.canvas.selectedTruck;
      this.drawBackground(gfx);
      this.menuFont.drawText(gfx, this.canvas.stringfile[69].toCharArray(), 180, 20 + this.smallFont.getLineHeight() / 2, 17);
      int rowY = 0 + (this.smallFont.getLineHeight() << 1);
      int headerRight = this.smallFont.getLineHeight() * 12;
      this.smallFont.drawText(gfx, this.canvas.stringfile[70].toCharArray(), 360 - headerRight, rowY + 40, 24);
      headerRight -= this.smallFont.getLineHeight() << 1;
      this.smallFont.drawText(gfx, this.canvas.stringfile[71].toCharArray(), 360 - headerRight, rowY + 40, 24);
      headerRight -= this.smallFont.getLineHeight() << 1;
      this.smallFont.drawText(gfx, this.canvas.stringfile[72].toCharArray(), 360 - headerRight, rowY + 40, 24);
      headerRight -= this.smallFont.getLineHeight() << 1;
      this.smallFont.drawText(gfx, this.canvas.stringfile[73].toCharArray(), 360 - headerRight, rowY + 40, 24);
      headerRight -= this.smallFont.getLineHeight() * 5;
      this.smallFont.drawText(gfx, this.canvas.stringfile[46].toCharArray(), 360 - headerRight, rowY + 40, 24);

      // Rows are drawn from the last rankTable entry upward, each two lines below the previous.
      // Column 0 is the 0-based truck index and picks the name from texts[59 + index].
      for(int i = this.canvas.rankTable.length - 1; i >= 0; --i) {
         // columnRight restarts at 12 line heights for each row, and rowY moves two lines per row,
         // so the first data row lies two lines under the headers.
         int columnRight = this.smallFont.getLineHeight() * 12;
         rowY += this.smallFont.getLineHeight() << 1;
         // The player's row blinks. blinkCounter runs 0 to 10 over 11 frames, and the row
         // is drawn only while it is above 4, which is 6 frames in 11. The counter steps once per
         // frame for each matching row.
         if(this.canvas.rankTable[i][0] != truck - 1 || this.canvas.rankTable[i][0] == truck - 1 && this.blinkCounter > 4) {
            this.smallFont.drawText(gfx, this.canvas.stringfile[59 + this.canvas.rankTable[i][0]].toCharArray(), 15, rowY + 40, 20);
            this.smallFont.drawText(gfx, new StringBuffer().append("").append(this.canvas.rankTable[i][1]).toString().toCharArray(), 360 - columnRight, rowY + 40, 24);
            columnRight -= this.smallFont.getLineHeight() << 1;
            this.smallFont.drawText(gfx, new StringBuffer().append("").append(this.canvas.rankTable[i][2]).toString().toCharArray(), 360 - columnRight, rowY + 40, 24);
            columnRight -= this.smallFont.getLineHeight() << 1;
            this.smallFont.drawText(gfx, new StringBuffer().append("").append(this.canvas.rankTable[i][3]).toString().toCharArray(), 360 - columnRight, rowY + 40, 24);
            columnRight -= this.smallFont.getLineHeight() << 1;
            this.smallFont.drawText(gfx, new StringBuffer().append("").append(this.canvas.rankTable[i][4]).toString().toCharArray(), 360 - columnRight, rowY + 40, 24);
            columnRight -= this.smallFont.getLineHeight() << 2;
            this.smallFont.drawText(gfx, new StringBuffer().append("").append(this.canvas.rankTable[i][5]).toString().toCharArray(), 360 - columnRight, rowY + 40, 24);
         }

         if(this.canvas.rankTable[i][0] == truck - 1) {
            ++this.blinkCounter;
            if(this.blinkCounter > 10) {
               this.blinkCounter = 0;
            }
         }
      }

   }

   /**
    * Wraps text to 350 pixels and centres the block on y 260. The height allows each line plus a
    * gap above, between and below, (2 * lines + 1) line heights in all. Example: 3 lines at line
    * height 12 give 84 pixels, starting at y 218.
    */
   public final void drawTextBlock(Graphics gfx, char[] text) {
      this.drawBackground(gfx);
      int lines = this.menuFont.wrapText(text, 350).length;
      int h = lines * this.menuFont.getLineHeight() + (lines + 1) * this.menuFont.getLineHeight();
      this.menuFont.drawLines(gfx, text, 5, 260 - h / 2, 350, h, 3, this.menuFont.wrapText(text, 350));
   }

   /**
    * Returns sqrt(radius*radius - x*x), the y on a circle of that radius at offset x; x 300 and
    * radius 500 give 400. Callers keep x no larger than radius.
    */
   private int circleY(int x, int radius, int originX, int originY) {
      return GameScreen.integerSqrt(radius * radius - x * x);
   }

   /**
    * Common backdrop for menu screens: the whole screen in one dark colour, then menuBackground
    * centred when loaded (anchor 3 is HCENTER | VCENTER). It resets the clip first, so it can
    * follow any drawing that narrowed it.
    */
   private void drawBackground(Graphics gfx) {
      clipScreen(gfx);
      gfx.setColor(2105626);
      gfx.fillRect(0, 0, 360, 520);
      if(this.menuBackground != null) {
         gfx.drawImage(this.menuBackground, 180, 260, 3);
      }

   }

   /**
    * Labels the two soft keys in the bottom corners at y 516, the left one from x 2 and the right
    * one ending at x 358. A null label is skipped.
    */
   public final void drawSoftKeyLabels(Graphics gfx, String left, String right) {
      if(left != null) {
         this.smallFont.drawText(gfx, left.toCharArray(), 2, 516, 36);
      }

      if(right != null) {
         this.smallFont.drawText(gfx, right.toCharArray(), 358, 516, 40);
      }

   }

   /**
    * Uses the same ids as startRace. Ids that unloadAsset has no case for only count a step.
    * canvas.truck is dropped so the truck can be collected.
    */
   public final void unloadRace() {
      ScreenRenderer ren = this;
      // ST_LOAD with 17 steps lets the loading bar show while the 17 unloadAsset calls below run,
      // one step each.
      ren.canvas.State = GameScreen.ST_LOAD;
      ren.canvas.renderer.beginLoading(17);
      ren.unloadAsset(1);
      ren.unloadAsset(2);
      ren.unloadAsset(4);
      ren.unloadAsset(3);
      ren.unloadAsset(26);
      ren.unloadAsset(17);
      ren.unloadAsset(18);
      ren.unloadAsset(27);
      ren.unloadAsset(30);
      ren.unloadAsset(33);
      ren.unloadAsset(21);
      ren.unloadAsset(22);
      ren.unloadAsset(20);
      ren.unloadAsset(23);
      ren.unloadAsset(28);
      ren.unloadAsset(29);
      ren.unloadAsset(16);
      ren.canvas.truck = null;
      System.gc();
   }

   /**
    * Drops the field for one id so it can be collected, then collects, counts a step and repaints
    * like loadAsset. Ids without a case change nothing but still count a step. loadAsset tests for
    * null, so any field set to null here is loaded again by a later call with the same id.
    */
   public final void unloadAsset(int assetId) {
      switch(assetId) {
      case 0:
         this.splashSprite = null;
         break;
      case 1:
         this.wheelSprite = null;
         break;
      // Id 3 clears the track's images and tile map but keeps the LevelMap object, so the next
      // loadAsset(3) refills it, loading both images again.
      case 3:
         this.track.tileImage = null;
         this.track.backgroundImage = null;
         this.track.tileMap = null;
         break;
      case 4:
         this.skyImage = null;
         break;
      case 5:
         this.menuFont = null;
         break;
      case 6:
         this.smallFont = null;
         break;
      case 7:
         this.coverImage = null;
         break;
      case 9:
         this.logoImage = null;
         break;
      case 10:
         this.rolloverImage = null;
         break;
      case 11:
         if(this.carImages != null) {
            for(int idx = 0; idx < this.carImages.length; ++idx) {
               this.carImages[idx] = null;
            }

            this.carImages = null;
         }
         break;
      case 12:
         if(this.lightImages != null) {
            for(int idx = 0; idx < this.lightImages.length; ++idx) {
               this.lightImages[idx] = null;
            }

            this.lightImages = null;
         }
         break;
      case 14:
         this.plateFont = null;
         break;
      case 15:
         this.plateImage = null;
         break;
      case 16:
         this.pickupSprite = null;
         break;
      case 17:
         this.truckSprite = null;
         break;
      case 18:
         this.carsSprite = null;
         break;
      case 25:
         this.soundManager.close(this.gameMusicId);
         break;
      case 30:
         this.flashPhotoSprite = null;
         break;
      case 33:
         this.particleSprite = null;
         break;
      case 34:
         this.arrowsImage = null;
         break;
      default:
         break;
      }

      System.gc();
      ++this.loadedSteps;
      this.canvas.repaint();
      this.canvas.serviceRepaints();
   }

   /**
    * Plays animation 0 of splashSprite timed from canvas.stateStartTime, centred on black. While
    * the sprite is not loaded only the clip is reset, and the screen keeps what was last drawn.
    */
   public final void drawSplash(Graphics gfx) {
      clipScreen(gfx);
      if(this.splashSprite != null) {
         gfx.setColor(0);
         gfx.fillRect(0, 0, 360, 520);
         this.splashSprite.drawTimed(gfx, 0, System.currentTimeMillis() - this.canvas.stateStartTime, 180, 260, false, 0);
      }

   }

   /**
    * coverImage must be loaded by id 7 first; it is centred with anchor 3 and no background is
    * cleared.
    */
   public final void drawCover(Graphics gfx) {
      clipScreen(gfx);
      gfx.drawImage(this.coverImage, 180, 260, 3);
   }

   /**
    * Draws one race frame back to front. First the sky and background, then sparks, the tile map
    * and track objects. Next come the start explosions and finish flags around the truck, and last
    * the progress bar, menu bar, time, score and health. Adding px maps world x to screen x and
    * puts the truck's centre at x 180. World y is measured up from the bottom, so screen y is 520
    * minus it. clipScreen runs between steps because the helpers leave smaller clips.
    */
   public final void drawRace(Graphics gfx, Truck truck) {
      clipScreen(gfx);
      this.drawBackdrop(gfx, truck);
      this.spawnSparks(gfx);
      clipScreen(gfx);
      // The tile map offset is the truck's centre shifted right by 10 bits, negated and moved 120
      // pixels in; drawBackdrop scrolls the background at a quarter of this.
      this.track.drawTileMap(gfx, -(int)(truck.centerX >> 10) + 120, 0);
      clipScreen(gfx);
      this.track.drawObjects(gfx, truck.centerX);
      clipScreen(gfx);
      int px = -TrigMath.fixedToInt(truck.centerX) + 180;
      // The finish flags stand 2 * wheelBase before the last track point. One is drawn here,
      // behind the truck, and one 32 pixels to its right after it, in front.
      gfx.drawImage(this.flagImage, TrigMath.fixedToInt(this.track.fixedX[this.track.fixedX.length - 1] - 2L * truck.wheelBase) + px, 520 - TrigMath.fixedToInt(this.track.fixedY[this.track.fixedX.length - 1]) + 1, 33);
      // The start explosion pair is centred on the midpoint of track points 2 and 3, where
      // startRace places the truck. The half 24 pixels left is drawn before the truck and the
      // other after it, so the truck appears between them.
      this.explosionSprite.drawTimed(gfx, 0, System.currentTimeMillis(), TrigMath.fixedToInt((this.track.fixedX[3] + this.track.fixedX[2]) / 2L) - 24 + px, 520 - TrigMath.fixedToInt(this.track.fixedY[3]), true, 0);
      // Until timerDeadline the truck is drawn only on frames with an even blinkFrame, which makes
      // it blink; after that it is drawn every frame. blinkFrame is bumped on every call either way.
      if(System.currentTimeMillis() > truck.timerDeadline || truck.blinkFrame % 2 == 0) {
         truck.paint(gfx);
      }

      ++truck.blinkFrame;
      this.explosionSprite.drawTimed(gfx, 0, System.currentTimeMillis(), TrigMath.fixedToInt((this.track.fixedX[3] + this.track.fixedX[2]) / 2L) + px, 520 - TrigMath.fixedToInt(this.track.fixedY[3]), true, 0);
      clipScreen(gfx);
      gfx.drawImage(this.flagImage, TrigMath.fixedToInt(this.track.fixedX[this.track.fixedX.length - 1] - 2L * truck.wheelBase) + px + 32, 520 - TrigMath.fixedToInt(this.track.fixedY[this.track.fixedX.length - 1]) + 1, 33);
      // The progress bar runs 216 pixels from x 72. The marker is the truck's x scaled by the
      // track length of levelColumns * 32 pixels: with 100 columns (3200 pixels) and the truck at
      // 1600 it is 108, so it is drawn at 180.
      int py = 5 * this.menuFont.getLineHeight() / 2 + 1 + 15;
      clipScreen(gfx);
      gfx.setColor(16711680);
      gfx.fillRect(72, py - 2, 216, 4);
      gfx.setColor(0);
      gfx.drawRect(71, py - 2, 217, 4);
      int mx = TrigMath.fixedToInt(this.canvas.truck.centerX) * 216 / (this.track.levelColumns << 5);
      this.distanceSprite.drawTimed(gfx, 0, System.currentTimeMillis(), mx + 72, py, true, 0);
      clipScreen(gfx);
      if(this.menuBarImage != null) {
         gfx.drawImage(this.menuBarImage, 0, 520, 36);
      } else {
         gfx.setColor(2105626);
         gfx.fillRect(0, 505, 360, 15);
      }

      clipScreen(gfx);
      // Texts 56, 57 and 58 head the lap time at x 135, the score right-aligned to 355, and the
      // health bar at x 22; the values go one and a half menu lines below them.
      this.menuFont.drawText(gfx, this.canvas.stringfile[56].toCharArray(), 135, this.menuFont.getLineHeight() / 2, 20);
      this.smallFont.drawText(gfx, this.canvas.lapTimer.format(4).toCharArray(), 135, 2 * this.menuFont.getLineHeight(), 20);
      this.menuFont.drawText(gfx, this.canvas.stringfile[57].toCharArray(), 355, this.menuFont.getLineHeight() / 2, 24);
      this.smallFont.drawText(gfx, String.valueOf(this.canvas.score).toCharArray(), 355, 2 * this.menuFont.getLineHeight(), 24);
      this.menuFont.drawText(gfx, this.canvas.stringfile[58].toCharArray(), 22, this.menuFont.getLineHeight() / 2, 20);
      clipScreen(gfx);
      gfx.drawImage(this.healthBarImage, 22, 5 * this.menuFont.getLineHeight() / 2, 20);
      // The rectangle covers the part of the 32-pixel bar past the health, on a scale of
      // maxHits * 100 / 7 for the selected truck (1-based, hence - 1). With maxHits 7 the scale is
      // 100, and health 50 gives a rectangle starting 16 pixels in and 16 wide. That scale must
      // stay above 0.
      gfx.fillRect(23 + (this.canvas.health << 5) / (Truck.maxHits[this.canvas.selectedTruck - 1] * 100 / 7), 5 * this.menuFont.getLineHeight() / 2 + 1, 32 - (this.canvas.health << 5) / (Truck.maxHits[this.canvas.selectedTruck - 1] * 100 / 7), 2);
   }

   /**
    * Finale scene. It follows drawRace but uses drawGround instead of the tile map and objects,
    * and has no flags or HUD. An explosion pair keeps reappearing ahead of the truck, and text 74
    * cycles its colour set 0, 2, 3 and back, one step a second.
    */
   public final void drawStagesWin(Graphics gfx, Truck truck) {
      clipScreen(gfx);
      this.drawBackdrop(gfx, truck);
      this.spawnSparks(gfx);
      clipScreen(gfx);
      this.track.drawGround(gfx, -(int)(truck.centerX >> 10) + 120);
      clipScreen(gfx);
      int px = -TrigMath.fixedToInt(truck.centerX) + 180;
      // This pair sits at the height of the truck's rear point, lowered by half the wheel width,
      // rather than at track point 3 as in drawRace.
      this.explosionSprite.drawTimed(gfx, 0, System.currentTimeMillis(), this.explosionX - 24 + px, 520 - TrigMath.fixedToInt(truck.rightRearPoint[1]) + truck.wheelWidth / 2, true, 0);
      truck.paint(gfx);
      this.explosionSprite.drawTimed(gfx, 0, System.currentTimeMillis(), this.explosionX + px, 520 - TrigMath.fixedToInt(truck.rightRearPoint[1]) + truck.wheelWidth / 2, true, 0);
      // Once the truck has passed the explosion pair, the pair moves on by 540 pixels, so one
      // keeps appearing ahead. explosionX starts at 180 and is not reset here.
      if(Math.abs(px) > this.explosionX) {
         this.explosionX += 540;
      }

      clipScreen(gfx);
      if(this.menuBarImage != null) {
         gfx.drawImage(this.menuBarImage, 0, 520, 36);
      } else {
         gfx.setColor(2105626);
         gfx.fillRect(0, 505, 360, 15);
      }

      // canvas.stateStartTime serves here as the time of the next colour change, set 1000 ms ahead
      // at each switch. If the font is in colour set 1, no branch matches and the colour stays.
      if(this.menuFont.getColorSet() == 3 && this.canvas.now > this.canvas.stateStartTime) {
         this.menuFont.setColorSet(0);
         this.canvas.stateStartTime = this.canvas.now + 1000L;
      } else if(this.menuFont.getColorSet() == 0 && this.canvas.now > this.canvas.stateStartTime) {
         this.menuFont.setColorSet(2);
         this.canvas.stateStartTime = this.canvas.now + 1000L;
      } else if(this.menuFont.getColorSet() == 2 && this.canvas.now > this.canvas.stateStartTime) {
         this.menuFont.setColorSet(3);
         this.canvas.stateStartTime = this.canvas.now + 1000L;
      }

      this.menuFont.drawTextBox(gfx, this.canvas.stringfile[74].toCharArray(), 5, 173, 350, 173, 3, 0, 3);
   }

   /**
    * Runs only while the current truck is airborne or the canvas is in state 18. Draws 1 to 5
    * sparks at random x 0 to 359 and y 173 to 252. The remaining slots are set to -10, so every
    * slot can be drawn without showing. sparkY must be at least as long as sparkX.
    */
   private void spawnSparks(Graphics gfx) {
      if(this.canvas.truck.airborne || this.canvas.State == GameScreen.ST_STAGES_WIN) {
         int numSparks = Math.abs(this.canvas.random.nextInt()) % 5;

         for(int idx = 0; idx < this.canvas.sparkX.length; ++idx) {
            if(idx <= numSparks) {
               this.canvas.sparkX[idx] = Math.abs(this.canvas.random.nextInt()) % 360;
               this.canvas.sparkY[idx] = 173 + Math.abs(this.canvas.random.nextInt()) % 80;
            } else {
               this.canvas.sparkX[idx] = -10;
               this.canvas.sparkY[idx] = -10;
            }
         }

         for(int idx = 0; idx < this.canvas.sparkX.length; ++idx) {
            this.flashPhotoSprite.drawTimed(gfx, 0, System.currentTimeMillis(), this.canvas.sparkX[idx], this.canvas.sparkY[idx], true, 0);
         }

      }
   }

   /**
    * Announces text 75 in colour set 1 in a box four menu lines tall under the logo, 360 - 4 *
    * margin wide (340 with margin 5). The car and light images of the last level go below it.
    * Colour set 1 stays active after the call.
    */
   public final void drawUnlocked(Graphics gfx) {
      this.drawBackground(gfx);
      if(this.logoImage != null) {
         gfx.drawImage(this.logoImage, 180, 3, 17);
      }

      clipScreen(gfx);
      this.menuFont.setColorSet(1);
      this.menuFont.drawTextBox(gfx, this.canvas.stringfile[75].toCharArray(), this.menuFont.getMargin(), this.logoImage.getHeight(), 360 - (2 * this.menuFont.getMargin() << 1), this.menuFont.getLineHeight() << 2, 17, 0, 3);
      clipScreen(gfx);
      // Uses the last level's images, so LevelsNum must be 1 to 10 to index the 10-entry arrays.
      gfx.drawImage(this.carImages[this.canvas.LevelsNum - 1], 180, this.logoImage.getHeight() + this.menuFont.getMargin() + (this.menuFont.getLineHeight() << 1), 17);
      gfx.drawImage(this.lightImages[this.canvas.LevelsNum - 1], 180, this.logoImage.getHeight() + this.menuFont.getMargin() + this.menuFont.getLineHeight() * 3 + this.carImages[this.canvas.LevelsNum - 1].getHeight(), 17);
   }

   /**
    * Draws the sky image at the top-left, or fills the upper half with a flat colour when it is
    * not loaded. Then the track background scrolls at a quarter of the tile map's speed. Its y
    * places bgRows - 1 rows of 32 pixels above the bottom edge: with 4 rows it starts at y 424.
    */
   private void drawBackdrop(Graphics gfx, Truck truck) {
      if(this.skyImage != null) {
         gfx.drawImage(this.skyImage, 0, 0, 20);
      } else {
         gfx.setColor(4874381);
         gfx.fillRect(0, 0, 360, 260);
      }

      this.track.drawBackground(gfx, (-(int)(truck.centerX >> 10) + 120) / 4, 520 - (this.track.bgRows - 1 << 5));
   }

   /**
    * Resets the clip to the full 360 by 520 screen. Helpers here narrow the clip to draw strips of
    * sprites and images and leave it narrowed, so drawing code calls this before full-size
    * drawing.
    */
   public static void clipScreen(Graphics gfx) {
      gfx.setClip(0, 0, 360, 520);
   }

   /**
    * Drops the old track and collects before building a new LevelMap, so both are not held at
    * once. It then loads the race assets in a fixed order. Ids 1 and 2 must come before the Truck
    * is built, since it takes carSprite and wheelSprite, and id 2 picks the car by selectedTruck.
    * unloadRace unloads the same ids.
    */
   public final void startRace() {
      ScreenRenderer ren = this;
      ren.track = null;
      System.gc();
      if(ren.track == null) {
         ren.track = new LevelMap(ren);
      }

      ren.canvas.State = GameScreen.ST_LOAD;
      ren.canvas.renderer.beginLoading(17);
      ren.loadAsset(1);
      ren.loadAsset(2);
      ren.loadAsset(4);
      ren.loadAsset(3);
      ren.loadAsset(26);
      ren.loadAsset(17);
      ren.loadAsset(18);
      ren.loadAsset(27);
      ren.loadAsset(30);
      ren.loadAsset(33);
      ren.loadAsset(21);
      ren.loadAsset(22);
      ren.loadAsset(20);
      ren.loadAsset(23);
      ren.loadAsset(28);
      ren.loadAsset(29);
      ren.loadAsset(16);
      ren.canvas.resetRanks();
      // The truck starts at the midpoint of track points 2 and 3, where drawRace draws the start
      // explosions. It takes the carSprite and wheelSprite that ids 2 and 1 loaded above.
      ren.canvas.truck = new Truck(ren.canvas, ren.carSprite, ren.wheelSprite, TrigMath.fixedToInt((ren.track.fixedX[3] + ren.track.fixedX[2]) / 2L), TrigMath.fixedToInt(ren.track.fixedY[3]), 0, ren.track);

      int i;
      // stepScores gets a fresh 9-entry array of zeros for drawScoreTally to count from at the end
      // of this race.
      for(ren.canvas.stepScores = new int[STAT_COUNT], i = 0; i < STAT_COUNT; ++i) {
         ren.canvas.stepScores[i] = 0;
      }

      // raceOver and raceWon start false for the new race, and turnState is set to -1 once the
      // Truck has been built.
      ren.canvas.raceOver = false;
      ren.canvas.raceWon = false;
      ren.canvas.truck.turnState = -1;
   }
}
