/*
 * Parallax scenery backdrop. Each layer is a column of decoration images that moves at its own
 * speed, filled from the current chapter's scene decorators. The full version paints a coloured
 * background and stacks layers 7 down to 3 behind layer 1, while the compact version has layer 2
 * alone. setItem must run before scroll, which reads the chapter's decoWidth.
 */
package app.endless;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import app.core.ServiceLocator;
import app.data.ChapterTable;
import app.data.SpriteTable.SpritePart;
import app.core.ScreenSize;
import app.game2.GameAssets;
import app.game2.SaveProfile;
import app.host.MainScreen2;

public class ScrollBackdrop extends WidgetGroup {
	Array<ScrollColumn> columns = new Array<>();
	/**
	 * The speed for layer n is at index n-1, so a far layer such as 7 (0.01) barely moves while
	 * layer 1 moves at full rate.
	 */
	float columnSpeeds[]={1f,1.2f,1,0.75f,0.5f,0.3f,0.01f,0.005f};
	
	ChapterTable.Chapter chapter;
	MainScreen2 game;
	Image background;
	boolean compact;
	public ScrollBackdrop(MainScreen2 game, boolean compact) {
		this.game = game;
		this.compact = compact;
		
		Skin skin=ServiceLocator.get().getInstance(GameAssets.class).getSkin();
		if (!compact) {
			background = new Image(skin.getDrawable("block_white"));
			background.setColor(Color.valueOf("8cffff"));
			background.setSize(ScreenSize.width, ScreenSize.height);
			background.setPosition(0, 0);
			addActor(background);
		}

		ScrollColumn column;
		float screenWidth=ScreenSize.width;
		float screenHeight=ScreenSize.height;
		if (compact) {
			column = new ScrollColumn(2, columnSpeeds[1]);
		} else {
			// Added from farthest to nearest so that nearer layers draw on top.
			for (int col=7;col>2;col--){
				column = new ScrollColumn(col, columnSpeeds[col-1]);
				column.setSize(screenWidth, screenHeight);
				addActor(column);
				columns.add(column);
			}
			
			column = new ScrollColumn(1, columnSpeeds[0]);
		}
		column.setSize(screenWidth, screenHeight);
		addActor(column);
		columns.add(column);
	}

	public ChapterTable.Chapter getItem() {
		return chapter;
	}

	public void scroll(float delta) {
		for(int i=0;i<columns.size;i++) {
			columns.get(i).scroll(delta, chapter.decoWidth);
		}
	}
	public void setItem(ChapterTable.Chapter item) {
		this.chapter = item;
		if (background!=null) {
			background.setColor(item.bgColor);
		}
		Array<SpritePart> spriteParts = ServiceLocator.get().getInstance(SaveProfile.class).sceneDecorators.get(item.sceneId);
		for(int i=0;i<columns.size;i++) {
			columns.get(i).populate(item, spriteParts);
		}
	}
	
	private class ScrollColumn extends WidgetGroup {
		
		Array<Image> images;
		final int column;
		final float speed;
		
		public ScrollColumn(int column, float speed) {
			this.column=column;
			this.speed=speed;
			this.images=new Array<>();
		}
		/**
		 * delta is applied to each image's stored starting x rather than its current x, so it acts
		 * as a total scroll offset. Positions below minus one screen width wrap forward by two
		 * widths: base 100, offset -2000 and speed 1 on a 1280 screen give -1900, then 660.
		 */
		public void scroll(float delta, float maxWidth) {
			float scroll = delta*speed;
			
			for(int i=0;i<images.size;i++) {
				Image image=images.get(i);
				float x = (Float)image.getUserObject();
				x+=scroll;
				while (x<-ScreenSize.width)
					x+=ScreenSize.width*2;
				image.setX(x);
			}
		}

		/**
		 * Rebuilds the column from the parts whose layer equals its own. Each part gets two copies
		 * one screen width apart, so wrapping keeps the screen covered. The column's size must be
		 * set first, because placing a part with negative y uses getHeight.
		 */
		public void populate(ChapterTable.Chapter parent, Array<SpritePart> spriteParts) {
			GameAssets assets=ServiceLocator.get().getInstance(GameAssets.class);
			TextureAtlas atlas=assets.loadAtlas(parent.decoRes);
			clear();
			images.clear();
			
			SpritePart spritePart;
			float screenWidth=ScreenSize.width;
			
			for(int i=0;i<spriteParts.size;i++) {
				spritePart=spriteParts.get(i);
				if (spritePart.layer!=column) continue;
				
				TextureAtlas.AtlasRegion region = atlas.findRegion(spritePart.name);
				Image layer1, layer2;
				layer1 = new Image(region);
				// Widths are authored for a 1280-wide screen and scaled to the real width; heights
				// and x are used as given.
				layer1.setSize(spritePart.width*ScreenSize.width/1280f, spritePart.height);
				layer2 = new Image(region);
				layer2.setSize(spritePart.width*ScreenSize.width/1280f, spritePart.height);

				if (spritePart.y<0) // negative y: offset from the top edge
					layer1.setPosition(spritePart.x, getHeight()-spritePart.height+spritePart.y+1);
				else layer1.setPosition(spritePart.x, spritePart.y);
				
				layer2.setPosition(spritePart.x+screenWidth, layer1.getY());

				// The starting x kept here is what scroll offsets from.
				layer1.setUserObject(layer1.getX());
				layer2.setUserObject(layer2.getX());
				
				addActor(layer1);
				addActor(layer2);
				images.add(layer1);
				images.add(layer2);
			}
		}
	}
}
