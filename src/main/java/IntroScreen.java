import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScreen {
	GameCanvas owner;
	int frameCounter;
	boolean firstDraw = true;
	Graphics graphics;
	int stage;
	boolean introLoaded = false;
	Image[] introImages = new Image[4];
	Image[] logoImages = new Image[3];

	Image pressImage;

	public IntroScreen(GameCanvas owner) {
		this.owner = owner;
		try {
			logoImages[0] = Image.createImage("/image/intro/logo_000.png");
		} catch (Exception e) {
			System.out.println("Image loading Error!");
		}
	}

	void update() {
		frameCounter++;
		if (stage == 0) {
			if (!introLoaded) {
				loadImages();
				introLoaded = true;
			}
			if (frameCounter > 8) {
				frameCounter = 0;
				stage = 1;
			}
		} else if (stage == 1) {
			if (frameCounter > 8) {
				frameCounter = 0;
				stage = 2;
			}
		} else if (stage == 2) {
			if (frameCounter > 8) {
				frameCounter = 0;
				stage = 3;
			}
		} else if (stage == 4) {
			if (frameCounter > 15) {
				frameCounter = 0;
			}
		} else if (stage == 5) {
			stage = 6;
		} else if (stage == 6) {
			owner.game = new GameContext(owner);
			owner.game.graphics = graphics;
			owner.game.loader = new ResourceLoader(owner.game);
			owner.game.view.prepare();
			owner.game.view.refresh();
			owner.game.state = 0;
			owner.game.soundPlayer = owner.soundPlayer;
			owner.game.soundPlayer.setVolume(Settings.soundLevel);
			owner.soundPlayer = null;
			owner.game.paused = false;
			owner.game.active = true;
			owner.game.mode = 3;
			owner.game.startMusic("/sound/field_1.mid", true, 0);
			owner.game.frameCount = 0;
			releaseImages();
			owner.startupMode = false;
		}
	}

	void render(Graphics bg) {
		if (firstDraw) {
			firstDraw = false;
			graphics = bg;
		}
		if (stage == 0) {
			bg.setColor(0xffffff);
			bg.fillRect(0, 0, owner.width, owner.height);
			bg.drawImage(logoImages[0], owner.centerX, owner.centerY, Graphics.VCENTER | Graphics.HCENTER);
		} else if (stage == 1) {
			bg.setColor(0xffffff);
			bg.fillRect(0, 0, owner.width, owner.height);
			bg.drawImage(logoImages[1], owner.centerX, owner.centerY, Graphics.VCENTER | Graphics.HCENTER);
		} else if (stage == 2) {
			bg.setColor(0x000000);
			bg.fillRect(0, 0, owner.width, owner.height);
			bg.drawImage(logoImages[2], owner.centerX, owner.centerY, Graphics.VCENTER | Graphics.HCENTER);
		} else if (stage == 3) {
			bg.setColor(0x000000);
			bg.fillRect(0, 0, owner.width, owner.height);
			bg.setColor(0xffffff);
			bg.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3?", owner.centerX, owner.centerY, Graphics.BOTTOM|Graphics.HCENTER);
			bg.drawString("", 5, owner.height - 20, Graphics.TOP|Graphics.LEFT);
			bg.drawString("", owner.width - 5, owner.height - 20, Graphics.TOP|Graphics.RIGHT);
                } else if (stage == 4) {	
			bg.setColor(0x6D92FF);
			bg.fillRect(0, 0, owner.width, owner.height);
			bg.drawImage(introImages[0], owner.centerX, 0, Graphics.TOP|Graphics.RIGHT);
			bg.drawImage(introImages[1], owner.centerX, 0, Graphics.TOP|Graphics.LEFT);
			bg.drawImage(introImages[2], owner.centerX, owner.height - 1 , Graphics.BOTTOM|Graphics.RIGHT);
			bg.drawImage(introImages[3], owner.centerX, owner.height - 1 , Graphics.BOTTOM|Graphics.LEFT);
			if (frameCounter % 2 == 0) {
				bg.drawImage(pressImage, owner.centerX, owner.height - 149 + 60, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (stage >= 5) {	
			bg.setColor(0x000000);
			bg.fillRect(0, 0, owner.width, owner.height);
			bg.setColor(0xffffff);
			bg.drawString("", owner.centerX, owner.centerY, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}

        
        public void onKey(int keyValue) {
            if (stage == 3){
                if (keyValue == -6) {
                    Settings.soundLevel = 1;
                    owner.soundPlayer.setVolume(Settings.soundLevel);
                    owner.startMusic("/sound/intro_2.mid", true, 0);
                    stage = 4;
                } else if (keyValue == -7) {
                    Settings.soundLevel = 0;
                    stage = 4;
                }
            }else if (stage == 4){
                owner.soundPlayer.stopAndReset();
                stage = 5;
            }
    }

                
	void loadImages() {
		try {
                    introImages[0] = Image.createImage("/image/intro/intro_000.png");
                    introImages[1] = Image.createImage("/image/intro/intro_001.png");
                    introImages[2] = Image.createImage("/image/intro/intro_002.png");
                    introImages[3] = Image.createImage("/image/intro/intro_003.png");
                    pressImage = Image.createImage("/image/intro/press.png");
                    
                    logoImages[1] = Image.createImage("/image/intro/logo_001.png");
                    logoImages[2] = Image.createImage("/image/intro/logo_002.png");
		} catch (Exception e) {
			System.out.println("Image loading Error!");
		}
	}

	public void releaseImages() {
		introImages = null;
		logoImages = null;
		pressImage = null;
	}
}
