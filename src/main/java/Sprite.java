/*
 * Builds one on-screen entity from a record of big-endian shorts in GamePanel.spriteData, using a
 * type number that also picks its image and how it is drawn. Type 0 and types 20 to 26 load an
 * Animation from a .dat resource: update advances its frames and draw renders them. Types 1 to 19
 * show a single image cached in a GamePanel static, and types 1 to 11 also draw a cycling task
 * marker. draw stores drawX, which getLeft and getScreenX read, so both report the position from
 * the latest draw. move and stepOffset shift the entity, setAction and setOrientation set its
 * facing, and a positive textDelay makes draw float the damage value above it.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import javax.microedition.lcdui.Image;

public final class Sprite
{
	int phase = 0;
	int prevX;
	int damage;
	/**
	 * Vertical offsets for the floating damage number, indexed by textDelay / 2 - 1. With ten
	 * entries, textDelay must stay at 21 or below when draw runs: 21 / 2 - 1 = 9 is the last valid
	 * index, and 22 would index 10. The last entries are 0, so the number starts at its captured
	 * height and rises to -17 as textDelay falls to 2.
	 */
	private int[] bobOffsets = new int[] {
		-17, -9, -6, -5, -4, -3, -2, -1, 
		0, 0
	};
	/**
	 * Counter of frames left for the floating damage text; draw reads a bob offset from it and
	 * decrements it by one each call while it is positive.
	 */
	int bobIndex;
	/**
	 * Facing as 1 to 4; the getters below return -1 for any other value.
	 */
	public byte facing;
	int variant;
	int id;
	int hp;
	int maxHp;
	int rangeMin;
	int rangeMax;
	int rangePadLeft;
	int rangePadRight;
	int rangePadTop;
	int rangePadBottom;
	int expReward;
	int attack;
	int defense;
	int experienceCap;
	int level;
	int experience;
	int stepCount;
	int markTick;
	boolean grounded;
	public int cx;
	public int cy;
	public int cw;
	public int ch;
	public int spriteX;
	int textDelay;
	int effectFrame;
	int spawnHeight;
	int effectTick;
	/**
	 * Horizontal mirroring passed to Animation.draw: -1 when facing orientation 3 and 1 when
	 * facing 4, set by setOrientation for the player and for types 20 and above.
	 */
	int flip;
	int offsetX;
	int offsetY;
	int x;
	int y;
	/**
	 * Facing as 1 to 4, matching the directions of move and stepOffset.
	 */
	byte orientation;
	int width;
	int height;
	/**
	 * Hitbox offset and size relative to x and y, used by inHitBox; padX is moved left by half the
	 * width so the box is centred on the drawing position.
	 */
	int padX;
	int padY;
	int padW;
	int padH;
	/**
	 * Set by update when the animation wraps past its last column; only setAnimation clears it.
	 */
	boolean animationFinished;
	/**
	 * Read cursor into GamePanel.spriteData; each readShort advances it by two bytes.
	 */
	private int dataOffset;
	boolean dead = false;
	/**
	 * When false, update and draw both return at once.
	 */
	boolean hasLoaded = true;
	public Image sprite;
	/**
	 * Current column of the animation row animID; each column owns two entries in frameParts, the
	 * even one passed to Animation.draw and the odd one a hold count.
	 */
	int col;
	/**
	 * Number of update calls spent on the current column, compared against that column's hold
	 * count.
	 */
	private int tick;
	int animID;
	private int textYPos;
	private Animation animation;
	int targetIndex = -1;
	private int textXPos;
	/**
	 * Screen x from the latest draw call; the hit and layout getters measure from it, so they lag
	 * one frame behind any move made after drawing.
	 */
	public int drawX;
	
	public Sprite(int spriteType, int id)
	{
		this.id = id;
		this.variant = spriteType;
		this.dataOffset = 2 + spriteType * GamePanel.recordSize;
		
		// the first two values of a record are skipped
		this.readShort();
		this.readShort();
		
		// hp starts full, since the same short sets both hp and maxHp.
		this.hp = (this.maxHp = this.readShort());
		// One stored range value sets both bounds.
		this.rangeMin = (this.rangeMax = this.readShort());
		
		this.rangePadLeft = this.readShort();
		this.rangePadRight = this.readShort();
		
		this.rangePadTop = this.readShort();
		this.rangePadBottom = this.readShort();
		
		this.expReward = this.readShort();
		this.attack = this.readShort();
		this.defense = this.readShort();
		
		this.padX = this.readShort();
		this.padY = this.readShort();
		this.padW = this.readShort();
		this.padH = this.readShort();
		
		this.dead = false;
		
		// The player keeps effectTick at 0, so its first effect tick counts from 1. Every other
		// type starts at 2.
		if (this.variant != 0)
		{
			this.effectTick = 2;
		}
		
		switch (this.variant)
		{
			// The player overrides the record's combat values with fixed ones: attack 40, defense
			// 20, range 180 and 360 hp. A new Animation is loaded from the resource on every
			// construction.
			case 0:
			{
				this.animation = new Animation();
				this.animation.load(new DataInputStream(this.getClass().getResourceAsStream("/m.dat")));
				
				this.sprite = 
					GamePanel.loadImage("/man.png");
				
				this.level = 1;
				this.animID = 0;
				this.tick = 0;
				this.col = 0;
				this.width = 16;
				this.height = 38;
				this.markTick = 1;
				this.cx = -30;
				this.cy = 10;
				this.cw = 60;
				this.ch = 16;
				this.spriteX = 46;
				this.flip = 1;
				this.orientation = 4;
				this.experience = 0;
				this.experienceCap = 1000;
				
				this.attack = 40;
				this.defense = 20;
				this.rangeMax = 180;
				this.rangeMin = 180;
				
				this.maxHp = 360;
				this.hp = 360;
				break;
			}
			case 1:
			{
				// Each image of types 1 to 19 is loaded into a GamePanel static the first time it
				// is needed. Later sprites of that type share the same Image object, and their
				// width and height come from it.
				if (GamePanel.chiefImage == null)
				{
					GamePanel.chiefImage = 
							GamePanel.loadImage("/cunzhang.png");
				}
				
				this.sprite = 
						GamePanel.chiefImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 2:
			{
				if (GamePanel.pharmacistImage == null)
				{
					GamePanel.pharmacistImage = 
							GamePanel.loadImage("/yaojishi.png");
				}
				
				this.sprite = 
						GamePanel.pharmacistImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 3:
			{
				if (GamePanel.weaponImage == null)
				{
					GamePanel.weaponImage = 
							GamePanel.loadImage("/wuqi.png");
				}
				
				this.sprite = 
						GamePanel.weaponImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 4:
			{
				if (GamePanel.skillImage == null)
				{
					GamePanel.skillImage = 
							GamePanel.loadImage("/jineng.png");
				}
				
				this.sprite = 
						GamePanel.skillImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 5:
			{
				if (GamePanel.craftImage == null)
				{
					GamePanel.craftImage = 
							GamePanel.loadImage("/hecheng.png");
				}
				
				this.sprite = 
						GamePanel.craftImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 6:
			{
				if (GamePanel.storageImage == null)
				{
					GamePanel.storageImage = 
							GamePanel.loadImage("/cangku.png");
				}
				
				this.sprite = 
						GamePanel.storageImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 7:
			{
				if (GamePanel.chsImage == null)
				{
					GamePanel.chsImage = 
							GamePanel.loadImage("/chs.png");
				}
				
				this.sprite = 
						GamePanel.chsImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 8:
			{
				if (GamePanel.mentorImage == null)
				{
					GamePanel.mentorImage = 
							GamePanel.loadImage("/guoshi.png");
				}
				
				this.sprite = 
						GamePanel.mentorImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 9:
			{
				if (GamePanel.guardImage == null)
				{
					GamePanel.guardImage = 
							GamePanel.loadImage("/weibing.png");
				}
				
				this.sprite = 
						GamePanel.guardImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 10:
			{
				if (GamePanel.generalImage == null)
				{
					GamePanel.generalImage = 
							GamePanel.loadImage("/jiangjun.png");
				}
				
				this.sprite = 
						GamePanel.generalImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 11:
			{
				if (GamePanel.mageImage == null)
				{
					GamePanel.mageImage = 
							GamePanel.loadImage("/fashi.png");
				}
				
				this.sprite = 
						GamePanel.mageImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 12:
			{
				if (GamePanel.houseImage == null)
				{
					GamePanel.houseImage = 
							GamePanel.loadImage("/fangzi.png");
				}
				
				this.sprite = 
						GamePanel.houseImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 13:
			{
				if (GamePanel.house4Image == null)
				{
					GamePanel.house4Image = 
							GamePanel.loadImage("/fangzi4.png");
				}
				
				this.sprite = 
						GamePanel.house4Image;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 14:
			{
				if (GamePanel.pavilionImage == null)
				{
					GamePanel.pavilionImage = 
							GamePanel.loadImage("/tingzi.png");
				}
				
				this.sprite = 
						GamePanel.pavilionImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 15:
			{
				if (GamePanel.treeImage == null)
				{
					GamePanel.treeImage = 
							GamePanel.loadImage("/shu.png");
				}
				
				this.sprite = 
						GamePanel.treeImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 16:
			{
				if (GamePanel.signpostImage == null)
				{
					GamePanel.signpostImage = 
							GamePanel.loadImage("/lubiao.png");
				}
				
				this.sprite = 
						GamePanel.signpostImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 17:
				if (GamePanel.tentImage == null)
				{
					GamePanel.tentImage = 
							GamePanel.loadImage("/zhangpeng.png");
				}
					
				this.sprite = 
						GamePanel.tentImage;
					
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			
			case 18:
			{
				if (GamePanel.templeImage == null)
				{
					GamePanel.templeImage = 
							GamePanel.loadImage("/shendian.png");
				}
				
				this.sprite = 
						GamePanel.templeImage;
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 19:
			{
				if (GamePanel.goldImage == null)
				{
					GamePanel.goldImage = 
							GamePanel.loadImage("/gold.png");
				}
				
				this.sprite = 
						GamePanel.goldImage;
	
				
				this.width = this.sprite.getWidth();
				this.height = this.sprite.getHeight();
				break;
			}
			case 20:
			{
				// Types 20 to 26 also load a fresh Animation on each construction, while their
				// image is shared through a GamePanel static like the other types.
				this.animation = new Animation();
				this.animation.load(new DataInputStream(this.getClass().getResourceAsStream("/e0.dat")));
				
				if (GamePanel.enemy0Image == null)
				{
					GamePanel.enemy0Image = 
							GamePanel.loadImage("/e0.png");
				}
				
				// A value of 2 in menus[2] raises this type's hp by 200 and attack by 25, and a
				// value of 3 raises them by 400 and 35. Only hp changes, so maxHp keeps the record
				// value.
				if (GamePanel.menus[2].value == 2)
				{
					this.hp += 200;
					this.attack += 25;
				}
				
				if (GamePanel.menus[2].value == 3)
				{
					this.hp += 400;
					this.attack += 35;
				}
				
				this.sprite = 
						GamePanel.enemy0Image;
				
				this.animID = 0;
				this.tick = 0;
				this.col = 0;
				this.width = 13;
				this.height = 25;
				
				// Shifts the hitbox left by half the frame width, for example 13 >> 1 = 6, so the
				// box is centred on drawX rather than starting at it.
				this.padX -= this.width >> 1;
				
				break;
			}
			case 21:
			{
				this.animation = new Animation();
				this.animation.load(new DataInputStream(this.getClass().getResourceAsStream("/e1.dat")));
				
				if (GamePanel.enemy1Image == null)
				{
					GamePanel.enemy1Image = 
							GamePanel.loadImage("/e1.png");
				}
				
				this.sprite = 
						GamePanel.enemy1Image;
				
				this.animID = 0;
				this.tick = 0;
				this.col = 0;
				this.width = 15;
				this.height = 25;
				
				this.padX -= this.width >> 1;
				break;
			}
			case 22:
			{
				this.animation = new Animation();
				this.animation.load(new DataInputStream(this.getClass().getResourceAsStream("/e2.dat")));
				
				if (GamePanel.enemy2Image == null)
				{
					GamePanel.enemy2Image = 
							GamePanel.loadImage("/e2.png");
				}
				
				// Only a menus[2] value of 5 changes this type: hp rises by 400 and attack by 10.
				if (GamePanel.menus[2].value == 5)
				{
					this.hp += 400;
					this.attack += 10;
				}
				
				this.sprite = 
						GamePanel.enemy2Image;
				
				this.animID = 0;
				this.tick = 0;
				this.col = 0;
				this.width = 14;
				this.height = 20;
				
				this.padX -= this.width >> 1;
				break;
			}
			case 23:
			{
				this.animation = new Animation();
				this.animation.load(new DataInputStream(this.getClass().getResourceAsStream("/e3.dat")));
				
				if (GamePanel.enemy3Image == null)
				{
					GamePanel.enemy3Image = 
							GamePanel.loadImage("/e3.png");
				}
				
				// A menus[2] value of 7 lowers this type's hp by 400 and attack by 10.
				if (GamePanel.menus[2].value == 7)
				{
					this.hp -= 400;
					this.attack -= 10;
				}
				
				this.sprite = 
						GamePanel.enemy3Image;
				
				this.animID = 0;
				this.tick = 0;
				this.col = 0;
				this.width = 13;
				this.height = 20;
				
				this.padX -= this.width >> 1;
				break;
			}
			case 24:
			{
				this.animation = new Animation();
				this.animation.load(new DataInputStream(this.getClass().getResourceAsStream("/e4.dat")));
				
				if (GamePanel.enemy4Image == null)
				{
					GamePanel.enemy4Image = 
							GamePanel.loadImage("/e4.png");
				}
				
				this.sprite = 
						GamePanel.enemy4Image;
				
				this.animID = 0;
				this.tick = 0;
				this.col = 0;
				this.width = 24;
				this.height = 34;
				
				this.padX -= this.width >> 1;
				break;
			}
			case 25:
			{
				this.animation = new Animation();
				this.animation.load(new DataInputStream(this.getClass().getResourceAsStream("/e5.dat")));
				
				if (GamePanel.enemy5Image == null)
				{
					GamePanel.enemy5Image = 
							GamePanel.loadImage("/e5.png");
				}
				
				this.sprite = 
						GamePanel.enemy5Image;
				
				this.animID = 0;
				this.tick = 0;
				this.col = 0;
				this.width = 14;
				this.height = 30;
				
				this.padX -= this.width >> 1;
				break;
			}
			// Type 26 reuses the e4 animation and image of type 24 but with a narrower 12-pixel
			// width, so its hitbox shift is 6 instead of 12.
			case 26:
			{
				this.animation = new Animation();
				this.animation.load(new DataInputStream(this.getClass().getResourceAsStream("/e4.dat")));
				
				if (GamePanel.enemy4Image == null)
				{
					GamePanel.enemy4Image = 
							GamePanel.loadImage("/e4.png");
				}
				
				this.sprite = 
						GamePanel.enemy4Image;
				
				this.animID = 0;
				this.tick = 0;
				this.col = 0;
				this.width = 12;
				this.height = 34;
				
				this.padX -= this.width >> 1;
				break;
			}
		}
		
		// This runs after the switch, so the player's height ends at 36, not 38, and its padX
		// shifts left by 16 >> 1 = 8.
		if (this.variant == 0)
		{
			this.resetPosition();
			this.height = 36;
			this.padX -= this.width >> 1;
		}
	}
	
	/**
	 * Restarts playback from the first column of the chosen row and clears animationFinished, the
	 * only place that flag is reset.
	 */
	public final void setAnimation(int animID)
	{
		this.animID = animID;
		this.tick = 0;
		this.col = 0;
		this.animationFinished = false;
	}
	
	// reads a big-endian unsigned 16-bit value from the sprite data
	private int readShort()
	{
		// Example: bytes 0x01 and 0x2C give (1 << 8) | 44 = 300. Masking with 255 stops a negative
		// byte from sign-extending, so the result is always between 0 and 65535.
		byte i =
				GamePanel.spriteData[this.dataOffset];
		this.dataOffset++;
		
		byte j =
				GamePanel.spriteData[this.dataOffset];
		this.dataOffset++;
		
		return (i & 255) << 8 | j & 255;
	}
	
	/**
	 * Clears both the pixel position and the map offsets. For the player, flip ends at 1 whatever
	 * the orientation.
	 */
	public final void resetPosition()
	{
		this.offsetY = 0;
		this.offsetX = 0;
		this.y = 0;
		this.x = 0;
		this.grounded = false;
		
		if (this.variant == 0)
		{
			this.flip = this.orientation == 4
					? 1 : -1;
			this.flip = 1;
		}
	}
	
	/**
	 * Left edge of the interaction box for the current facing. Facing 1 or 2 centres it on drawX.
	 * Facing 3 puts it one width to the left of drawX, or two widths less 5 for types 21 and 25.
	 * Facing 4 starts at drawX, or width - 10 further right for those two types.
	 */
	public final int getLeft()
	{
		switch (this.orientation)
		{
			case 1:
				return this.drawX - (this.width / 2);
			case 2:
				return this.drawX - (this.width / 2);
			case 3:
				if (this.variant == 21
						|| this.variant == 25)
					return this.drawX - (this.width * 2) + 5;
				else
					return this.drawX - this.width;
			case 4:
				if (this.variant == 21
						|| this.variant == 25)
					return this.drawX + this.width - 10;
				else
					return this.drawX;
		}
			
		return -1;
	}
	
	/**
	 * Top edge in screen space. The map's vertical offset is added to y, and for facings 1 and 2
	 * the box sits near the feet: height - 44 for facing 1, height - 16 for facing 2.
	 */
	public final int getTop()
	{
		switch (this.orientation)
		{
			case 1:
				return GamePanel.mapOffsetY + this.y +
						this.height - 44;
			case 2:
				return GamePanel.mapOffsetY + this.y +
						this.height - 16;
			case 3:
				if (this.variant == 21
						|| this.variant == 25)
					return GamePanel.mapOffsetY + this.y - 5;
				else
					return GamePanel.mapOffsetY + this.y;
				
			case 4:
				if (this.variant == 21
						|| this.variant == 25)
					return GamePanel.mapOffsetY + this.y - 5;
				else
					return GamePanel.mapOffsetY + this.y;
				
		}
		return -1;
	}
	
	/**
	 * The box is the sprite width for vertical facings, but a fixed 22 or 20 pixels for facings 3
	 * and 4.
	 */
	public final int getWidth()
	{
		switch (this.orientation)
		{
			case 1:
				return this.width;
			case 2:
				return this.width;
			case 3:
				return 22;
			case 4:
				return 20;
		}
			
		return -1;
	}
	
	/**
	 * Fixed box heights per facing. Only facing 2 depends on type: 30 for types 21 and 25,
	 * otherwise 20.
	 */
	public final int getHeight()
	{
		switch (this.orientation)
		{
			case 1:
				return 30;
			case 2:
				if (this.variant == 21
					|| this.variant == 25)
				{
					return 30;
				}
				else
				{
					return 20;
				}
			case 3:
				return 28;
			case 4:
				return 28;
		}
			
		return -1;
	}
	
	/**
	 * Screen x used to anchor effects and containsPoint. Types 0, 20 and 25 are nudged 6 pixels
	 * toward the facing side; for example, facing 4 with drawX 100 gives 94.
	 */
	public final int getScreenX()
	{
		switch (this.orientation)
		{
			case 1:
				return this.drawX - (this.width / 2);
			case 2:
				return this.drawX - (this.width / 2);
			case 3:
				if (this.variant == 0)
				{
					return this.drawX - this.width + 6;
				}
				else if (this.variant == 20
					|| this.variant == 25)
				{
					return this.drawX - this.width + 6;
				}
				else
				{
					return this.drawX - this.width;
				}
			case 4:
				if (this.variant == 0)
				{
					return this.drawX - 6;
				}
				else if (this.variant == 20
					|| this.variant == 25)
				{
					return this.drawX - 6;
				}
				else
				{
					return this.drawX;
				}
		}
			
		return -1;
	}
	
	/**
	 * The result is the same for every valid facing; only an out-of-range orientation gives -1.
	 */
	public final int getScreenY()
	{
		switch (this.orientation)
		{
			case 1:
				return this.y + GamePanel.mapOffsetY;
			case 2:
				return this.y + GamePanel.mapOffsetY;
			case 3:
				return this.y + GamePanel.mapOffsetY;
			case 4:
				return this.y + GamePanel.mapOffsetY;
		}
			
		return -1;
	}
	
	/**
	 * Advances one tick per call. If frameParts[animID][1] is 3, calls one to three raise tick to
	 * 3, and the fourth call resets tick and moves to column 1, so each column shows for hold
	 * count + 1 calls.
	 */
	public final void update()
	{
		if (!this.hasLoaded || this.animation == null)
			return;
		
		// An animation row stores pairs, so the hold count for column col sits at index col * 2 +
		// 1.
		if (this.tick < this.animation.frameParts[this.animID]
			[(this.col << 1) + 1])
		{
			this.tick++;
			return;
		}
		
		
		this.tick = 0;
		this.col++;
		
		// When col passes the last column it wraps to 0 and animationFinished is set, so looping
		// animations keep playing while callers can detect a completed cycle.
		if (this.col >= this.animation.frameSizes[this.animID])
		{
			this.col = 0;
			this.animationFinished = true;
		}
	}
	
	public final void draw(Graphics g, int baseX, int baseY)
	{
		if (!this.hasLoaded)
			return;
		
		// baseX and baseY are the caller's origin; the sprite's own x and y are offsets from them.
		int absX = baseX + this.x;
		int absY = baseY + this.y;
		this.drawX = absX;
		
		switch (this.variant)
		{
			case 0:
			{
				// The frame is anchored at the bottom, absY + height, so frames of different
				// heights stand on the same baseline.
				this.animation.draw(g, 
						this.sprite, this.drawX, absY + this.height, 
						this.animation.frameParts[this.animID][this.col << 1], 
						this.flip);
				
				// The effect plays only while GamePanel.effectState is 1 and a target other than
				// index 0 is selected. Each draw raises effectTick by one; ticks 1 to 8 draw a
				// frame, and tick 9 resets the counter and sets effectState to 2.
				if (GamePanel.effectState == 1)
				{
					if (GamePanel.selectedIndex > 0)
					{
						switch (this.orientation)
						{
							case 1:
							case 2:
							case 3:
							case 4:
							{
								this.effectTick++;
								
								// Resets the clip to the whole screen, since the sprite draws
								// before this one may have left a smaller clip.
								g.setClip(0, 0, GamePanel.screenWidth,
										GamePanel.screenHeight);
								
								// The effect's direction depends on whether this sprite is left of
								// or level with the selected sprite. Here the frames grow up and
								// to the left from getScreenX; the else branch starts half a width
								// in and moves out past the right edge.
								if (this.x <= GamePanel.sprites[
											GamePanel.selectedIndex].x)
								{
									// The auto-target and normal paths use the same offsets and
									// differ only in the frame array they draw from.
									if (GamePanel.isAutoTarget)
									{
										if (this.effectTick < 2)
										{
											g.drawImage(GamePanel.autoEffectFrames[0], 
													this.getScreenX(), absY, 0);
										}
										else if (this.effectTick < 3)
										{
											g.drawImage(GamePanel.autoEffectFrames[1], 
													this.getScreenX() - 1, absY - 1, 0);
										}
										else if (this.effectTick < 4)
										{
											g.drawImage(GamePanel.autoEffectFrames[2], 
													this.getScreenX() - 3, absY - 3, 0);
										}
										else if (this.effectTick < 5)
										{
											g.drawImage(GamePanel.autoEffectFrames[3], 
													this.getScreenX() - 6, absY - 6, 0);
										}
										else if (this.effectTick < 6)
										{
											g.drawImage(GamePanel.autoEffectFrames[0], 
													this.getScreenX() - 6, absY - 6, 0);
											
											g.drawImage(GamePanel.autoEffectFrames[3], 
													this.getScreenX() - 6, absY - 6 + 10, 0);
										}
										else if (this.effectTick < 7)
										{
											g.drawImage(GamePanel.autoEffectFrames[0], 
													this.getScreenX() - 6, absY - 6, 0);
											
											g.drawImage(GamePanel.autoEffectFrames[3], 
													this.getScreenX() - 6, absY - 6 + 20, 0);
										}
										else if (this.effectTick < 8)
										{
											g.drawImage(GamePanel.autoEffectFrames[0], 
													this.getScreenX() - 6, absY - 6, 0);
											
											g.drawImage(GamePanel.autoEffectFrames[1], 
													this.getScreenX() - 6, absY - 6 + 10, 0);
											
											g.drawImage(GamePanel.autoEffectFrames[3], 
													this.getScreenX(), absY - 6 + 25, 0);
										}
										else if (this.effectTick < 9)
										{
											g.drawImage(GamePanel.autoEffectFrames[0], 
													this.getScreenX(), absY - 6 + 7, 0);
											
											g.drawImage(GamePanel.autoEffectFrames[1], 
													this.getScreenX(), absY - 6 + 10 + 7, 0);
											
											g.drawImage(GamePanel.autoEffectFrames[3], 
													this.getScreenX() + 6, absY - 6 + 30, 0);
										}
										else
										{
											// Ending the sequence clears effectTick and sets
											// effectState to 2, so the effect does not restart on
											// the next draw until effectState is set back to 1.
											this.effectTick = 0;
											GamePanel.effectState = 2;
										}
									}
									else
									{
										//normal
										if (this.effectTick < 2)
										{
											g.drawImage(GamePanel.effectFrames[0], 
													this.getScreenX(), absY, 0);
										}
										else if (this.effectTick < 3)
										{
											g.drawImage(GamePanel.effectFrames[1], 
													this.getScreenX() - 1, absY - 1, 0);
										}
										else if (this.effectTick < 4)
										{
											g.drawImage(GamePanel.effectFrames[2], 
													this.getScreenX() - 3, absY - 3, 0);
										}
										else if (this.effectTick < 5)
										{
											g.drawImage(GamePanel.effectFrames[3], 
													this.getScreenX() - 6, absY - 6, 0);
										}
										else if (this.effectTick < 6)
										{
											g.drawImage(GamePanel.effectFrames[0], 
													this.getScreenX() - 6, absY - 6, 0);
											
											g.drawImage(GamePanel.effectFrames[3], 
													this.getScreenX() - 6, absY - 6 + 10, 0);
										}
										else if (this.effectTick < 7)
										{
											g.drawImage(GamePanel.effectFrames[0], 
													this.getScreenX() - 6, absY - 6, 0);
											
											g.drawImage(GamePanel.effectFrames[3], 
													this.getScreenX() - 6, absY - 6 + 20, 0);
										}
										else if (this.effectTick < 8)
										{
											g.drawImage(GamePanel.effectFrames[0], 
													this.getScreenX() - 6, absY - 6, 0);
											
											g.drawImage(GamePanel.effectFrames[1], 
													this.getScreenX() - 6, absY - 6 + 10, 0);
											
											g.drawImage(GamePanel.effectFrames[3], 
													this.getScreenX(), absY - 6 + 25, 0);
										}
										else if (this.effectTick < 9)
										{
											g.drawImage(GamePanel.effectFrames[0], 
													this.getScreenX(), absY - 6 + 7, 0);
											
											g.drawImage(GamePanel.effectFrames[1], 
													this.getScreenX(), absY - 6 + 10 + 7, 0);
											
											g.drawImage(GamePanel.effectFrames[3], 
													this.getScreenX() + 6, absY - 6 + 30, 0);
										}
										else
										{
											this.effectTick = 0;
											GamePanel.effectState = 2;
										}
									}
								}
								else
								{
									if (GamePanel.isAutoTarget)
									{
										if (this.effectTick < 2)
										{
											g.drawImage(GamePanel.autoEffectFrames[0], 
													this.getScreenX() + (this.width >> 1), absY, 0);
										}
										else if (this.effectTick < 3)
										{
											g.drawImage(GamePanel.autoEffectFrames[1], 
													this.getScreenX() + (this.width >> 1) - 1, absY - 1, 0);
										}
										else if (this.effectTick < 4)
										{
											g.drawImage(GamePanel.autoEffectFrames[2], 
													this.getScreenX() + (this.width >> 1) - 3, absY - 3, 0);
										}
										else if (this.effectTick < 5)
										{
											g.drawImage(GamePanel.autoEffectFrames[3], 
													this.getScreenX() + (this.width >> 1) - 6, absY - 6, 0);
										}
										else if (this.effectTick < 6)
										{
											g.drawImage(GamePanel.autoEffectFrames[0], 
													this.getScreenX() + this.width, absY - 6, 0);
											
											g.drawImage(GamePanel.autoEffectFrames[3], 
													this.getScreenX() + this.width + 6, absY - 6 + 10, 0);
										}
										else if (this.effectTick < 7)
										{
											g.drawImage(GamePanel.autoEffectFrames[0], 
													this.getScreenX() + this.width + 12, absY - 6 + 5, 0);
											
											g.drawImage(GamePanel.autoEffectFrames[3], 
													this.getScreenX() + this.width + 7, absY - 6 + 17, 0);
										}
										else if (this.effectTick < 8)
										{
											g.drawImage(GamePanel.autoEffectFrames[0], 
													this.getScreenX() + this.width, absY - 6, 0);
											g.drawImage(GamePanel.autoEffectFrames[1], 
													this.getScreenX() + this.width, absY - 6 + 10, 0);
											g.drawImage(GamePanel.autoEffectFrames[3], 
													this.getScreenX() + this.width, absY - 6 + 25, 0);
										}
										else if (this.effectTick < 9)
										{
											g.drawImage(GamePanel.autoEffectFrames[0], 
													this.getScreenX() + this.width, absY - 6 + 7, 0);
											
											g.drawImage(GamePanel.autoEffectFrames[1], 
													this.getScreenX() + this.width, absY - 6 + 10 + 7, 0);
											
											g.drawImage(GamePanel.autoEffectFrames[3], 
													this.getScreenX() + this.width - 6, absY - 6 + 30, 0);
										}
										else
										{
											this.effectTick = 0;
											GamePanel.effectState = 2;
										}
									}
									else
									{
										if (this.effectTick < 2)
										{
											
											g.drawImage(GamePanel.effectFrames[0], 
													this.getScreenX() + (this.width >> 1), absY, 0);
										}
										else if (this.effectTick < 3)
										{
											g.drawImage(GamePanel.effectFrames[1], 
													this.getScreenX() + (this.width >> 1) - 1, absY - 1, 0);
										}
										else if (this.effectTick < 4)
										{
											g.drawImage(GamePanel.effectFrames[2], 
													this.getScreenX() + (this.width >> 1) - 3, absY - 3, 0);
										}
										else if (this.effectTick < 5)
										{
											g.drawImage(GamePanel.effectFrames[3], 
													this.getScreenX() + (this.width >> 1) - 6, absY - 6, 0);
										}
										else if (this.effectTick < 6)
										{
											g.drawImage(GamePanel.effectFrames[0], 
													this.getScreenX() + this.width, absY - 6, 0);
											
											g.drawImage(GamePanel.effectFrames[3], 
													this.getScreenX() + this.width + 6, absY - 6 + 10, 0);
										}
										else if (this.effectTick < 7)
										{
											g.drawImage(GamePanel.effectFrames[0], 
													this.getScreenX() + this.width + 12, absY - 6 + 5, 0);
											
											g.drawImage(GamePanel.effectFrames[3], 
													this.getScreenX() + this.width + 7, absY - 6 + 17, 0);
										}
										else if (this.effectTick < 8)
										{
											g.drawImage(GamePanel.effectFrames[0], 
													this.getScreenX() + this.width, absY - 6, 0);
											
											g.drawImage(GamePanel.effectFrames[1], 
													this.getScreenX() + this.width, absY - 6 + 10, 0);
											
											g.drawImage(GamePanel.effectFrames[3], 
													this.getScreenX() + this.width, absY - 6 + 25, 0);
										}
										else if (this.effectTick < 9)
										{
											g.drawImage(GamePanel.effectFrames[0], 
													this.getScreenX() + this.width, absY - 6 + 7, 0);
											
											g.drawImage(GamePanel.effectFrames[1], 
													this.getScreenX() + this.width, absY - 6 + 10 + 7, 0);
											
											g.drawImage(GamePanel.effectFrames[3], 
													this.getScreenX() + this.width - 6, absY - 6 + 30, 0);
										}
										else
										{
											this.effectTick = 0;
											GamePanel.effectState = 2;
										}
									}
								}
								break;
							}
						}
					}
				}
				
				break;
			}
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			{
				// Clips to the sprite's own rectangle before drawing it, so the clip is still set
				// when this case ends.
				g.setClip(absX, absY, this.width, this.height);
				
				g.drawImage(this.sprite, absX, absY, 0);
				
				if (GamePanel.currentTask != null)
				{
					// A completed marker shows when the current task's first progress counter has
					// reached its target and this type is flagged as a step. A flagged type below
					// the target shows the task marker instead.
					if (GamePanel.currentTask.progress[0] >= 
						GamePanel.currentTask.targetAmounts[0]
						&&  GamePanel.currentTask.stepFlags[this.variant] )
					{
						// The 9-pixel clip window shows one cell of the marker strip, and shifting
						// the image left by 9 picks the next cell. The cells go 0, 1, 2 for eight
						// ticks each, then cell 1 when markTick hits 24, which resets it, so the
						// cycle repeats every 24 draws.
						g.setClip(absX + 5, absY - 20, 9, 18);
						
						this.markTick++;
						
						if (this.markTick < 8)
						{
							g.drawImage(GamePanel.doneMarkImage, absX + 5, absY - 20, 0);
						}
						else if (this.markTick < 16)
						{
							g.drawImage(GamePanel.doneMarkImage, absX - 9 + 5, absY - 20, 0);
						}
						else if (this.markTick < 24)
						{
							g.drawImage(GamePanel.doneMarkImage, absX - 18 + 5, absY - 20, 0);
						}
						else if (this.markTick < 32)
						{
							g.drawImage(GamePanel.doneMarkImage, absX - 9 + 5, absY - 20, 0);
							this.markTick = 0;
						}
						else if (this.markTick < 32)
						{
							g.drawImage(GamePanel.doneMarkImage, absX + 5, absY - 20, 0);
							this.markTick = 0;
						}
					}
					else if (GamePanel.currentTask.stepFlags[this.variant] )
					{
						// Type 7 places its marker 15 pixels in and types 3 and 5 place it 8
						// pixels in, while the rest use 5. All of them use 7-pixel cells of
						// taskMarkImage with the same 24-tick cycle.
						if (this.variant == 7)
						{
							g.setClip(absX + 15, absY - 20, 7, 17);
							
							this.markTick++;
							
							if (this.markTick < 8)
							{
								g.drawImage(GamePanel.taskMarkImage, absX + 15, absY - 20, 0);
							}
							else if (this.markTick < 16)
							{
								g.drawImage(GamePanel.taskMarkImage, absX - 7 + 15, absY - 20, 0);
							}
							else if (this.markTick < 24)
							{
								g.drawImage(GamePanel.taskMarkImage, absX - 14 + 15, absY - 20, 0);
							}
							else if (this.markTick < 32)
							{
								g.drawImage(GamePanel.taskMarkImage, absX - 7 + 15, absY - 20, 0);
								this.markTick = 0;
							}
							else if (this.markTick < 32)
							{
								g.drawImage(GamePanel.taskMarkImage, absX + 15, absY - 20, 0);
								this.markTick = 0;
							}
						}
						else
						{
							if (this.variant == 3 || this.variant == 5)
							{
								g.setClip(absX + 8, absY - 20, 7, 17);
								
								this.markTick++;
								
								if (this.markTick < 8)
								{
									g.drawImage(GamePanel.taskMarkImage, absX + 8, absY - 20, 0);
								}
								else if (this.markTick < 16)
								{
									g.drawImage(GamePanel.taskMarkImage, absX - 7 + 8, absY - 20, 0);
								}
								else if (this.markTick < 24)
								{
									g.drawImage(GamePanel.taskMarkImage, absX - 14 + 8, absY - 20, 0);
								}
								else if (this.markTick < 32)
								{
									g.drawImage(GamePanel.taskMarkImage, absX - 7 + 8, absY - 20, 0);
									this.markTick = 0;
								}
								else if (this.markTick < 32)
								{
									g.drawImage(GamePanel.taskMarkImage, absX + 8, absY - 20, 0);
									this.markTick = 0;
								}
							}
							else
							{
								g.setClip(absX + 5, absY - 20, 7, 17);
								
								this.markTick++;
								
								if (this.markTick < 8)
								{
									g.drawImage(GamePanel.taskMarkImage, absX + 5, absY - 20, 0);
								}
								else if (this.markTick < 16)
								{
									g.drawImage(GamePanel.taskMarkImage, absX - 7 + 5, absY - 20, 0);
								}
								else if (this.markTick < 24)
								{
									g.drawImage(GamePanel.taskMarkImage, absX - 14 + 5, absY - 20, 0);
								}
								else if (this.markTick < 32)
								{
									g.drawImage(GamePanel.taskMarkImage, absX - 7 + 5, absY - 20, 0);
									this.markTick = 0;
								}
								else if (this.markTick < 32)
								{
									g.drawImage(GamePanel.taskMarkImage, absX + 5, absY - 20, 0);
									this.markTick = 0;
								}
							}
						}
					}
				}
				
				break;
			}
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			{
				// Types 12 to 19 are plain clipped images with no markers or animation.
				g.setClip(absX, absY, this.width, this.height);
				g.drawImage(this.sprite, absX, absY, 0);
				
				break;
			}
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			{
				// in game enemies.
				
				this.animation.draw(g, 
						this.sprite, this.drawX, absY + this.height,
						this.animation.frameParts[this.animID][this.col << 1], 
						this.flip);
				
				break;
			}
			case 27:
			{
				// This case draws 34 pixels below absY instead of using the height field.
				this.animation.draw(g,
						this.sprite, absX, absY + 34,
						this.animation.frameParts[this.animID][this.col << 1],
						this.flip);
				
				break;
			}
		}
		
		if (this.textDelay > 0)
		{
			// Captures the text position only when textDelay is exactly 20, so the number stays
			// where the sprite was even if it moves. Started at any other value, the earlier
			// position is used.
			if (this.textDelay == 20)
			{
				this.textYPos = absY;
				this.textXPos = this.drawX;
			}
			
			// Draws while textDelay is 2 or more. Example: at 20 the index is 9 (offset 0), and at
			// 3 it is 0 (offset -17), so the number rises as it counts down. Sprite id 0 uses the
			// player's number image and every other id uses the enemy one.
			if (this.textDelay / 2 > 0)
			{
				GamePanel.drawNumber(g, "" + 
						this.damage,
						this.id == 0 ? GamePanel.playerNumberImage : GamePanel.enemyNumberImage,
						this.textXPos, this.textYPos + this.bobOffsets[(this.textDelay / 2) - 1]);
			}
			
			this.textDelay--;
		}
	}
	
	/**
	 * Moves one step in a direction, 1 to 4, if the map offset stays within bounds. Example: with
	 * maxY 200, step 4 and height 36, direction 1 is allowed only while offsetY < 200 - 8 - 36 =
	 * 156. Directions 2 and 4 stop once the offset would drop too close to zero.
	 */
	public final void move(int direction, int diffX, int diffY, int maxX, int maxY, int step)
	{
		switch (direction)
		{
			case 1:
				if (this.offsetY < maxY - (step << 1) - this.height)
				{
					this.offsetY += step;
					this.stepOffset(direction);
				}
				break;
			case 2:
				if (this.offsetY + this.height > step)
				{
					this.offsetY -= step;
					this.stepOffset(direction);
				}
				break;
			case 3:
				if (this.offsetX < maxX - (step << 1))
				{
					this.offsetX += step;
					this.stepOffset(direction);
				}
				break;
			case 4:
				if (this.offsetX > (step << 1))
				{
					this.offsetX -= step;
					this.stepOffset(direction);
				}
				break;
		}
	}
	
	/**
	 * Shifts the pixel position by a fixed 3 for each accepted step, whatever step was passed to
	 * move, so x and y advance at a different rate from offsetX and offsetY when step is not 3.
	 */
	public final void stepOffset(int direction)
	{
		switch (direction)
		{
			case 1:
				this.y += 3;
				return;
			
			case 2:
				this.y -= 3;
				return;
			
			case 3: 
				this.x += 3;
				return;
			
			case 4: 
				this.x -= 3;
				return;
		}
	}
	
	/**
	 * Bounds are inclusive on every side, so a sprite 16 pixels wide accepts 17 columns. Since
	 * getScreenX and getScreenY read drawX and the map offset, the test follows the latest draw.
	 */
	public final boolean containsPoint(int x, int y)
	{
		if (x < this.getScreenX()
			|| y < this.getScreenY())
			return false;
		
		if (x > this.getScreenX() + this.width
			|| y > this.getScreenY() + this.height)
			return false;
		
		return true;
	}
	
	/**
	 * Tests a point in the same coordinate space as x and y against the padded hitbox, including
	 * its edges.
	 */
	public final boolean inHitBox(int x, int y)
	{
		if (x < this.x + this.padX
			|| y < this.y + this.padY)
			return false;
		
		if (x > this.x + this.padX + this.padW
			|| y > this.y + this.padY + this.padH)
			return false;
		
		return true;
	}
	
	/**
	 * Tests against the full width and height from x and y, with no padding, edges included.
	 */
	public final boolean inBox(int x, int y)
	{
		if (x < this.x
			|| y < this.y)
			return false;
		
		if (x > this.x + this.width
			|| y > this.y + this.height)
			return false;
		
		return true;
			
	}
	
	/**
	 * Only the player and types 20 and above mirror; facing 3 draws flipped and facing 4 draws
	 * normally. Facings 1 and 2 leave flip as it was, and other types never change it.
	 */
	public final void setOrientation(int orientation)
	{
		this.orientation = (byte) orientation;
		
		if (this.variant == 0)
		{
			if (this.orientation == 3)
				this.flip = -1;
			else if (this.orientation == 4)
				this.flip = 1;
		}
		else if (this.variant >= 20)
		{
			if (this.orientation == 3)
				this.flip = -1;
			else if (this.orientation == 4)
				this.flip = 1;
		}
	}
	
	/**
	 * Maps an action code to a facing: 1 to 2, 2 to 1, 3 to 4 and 4 to 3. Any other code leaves
	 * the orientation unchanged.
	 */
	public final void setAction(int action)
	{
		switch (action)
		{
			case 1:
				this.setOrientation(2);
				return;
				
			case 2:
				this.setOrientation(1);
				return;
				
			case 3:
				this.setOrientation(4);
				return;
				
			case 4:
				this.setOrientation(3);
				return;
		}
	}
}
