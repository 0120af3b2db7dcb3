/*
 * Draws an animated backdrop of a black fill, three moving light blurs and a tiled top layer drawn
 * over them. Each placeBlur method picks a random start point just off screen and a random
 * direction and speed. act moves the blurs every frame and sends each back to a new start once it
 * has crossed the far side and left the screen vertically. Blurs A and B start on the left and
 * move right at 300 to 600 per second. Blur C starts on the right and moves left at 100 to 300 per
 * second.
 */
package app.endless;

import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.host.MainScreen;
import app.core.ScreenSize;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TiledDrawable;

/**
 * 黑色底图上移动的光斑效果，上层覆盖平铺纹理。
 */
public class LightStreakGroup extends WidgetGroup {
    MainScreen host;

    // A：从左侧斜向右移动
    Image blurA;
    /**
     * Velocity of blur A in units per second, fixed until the blur is placed again.
     */
    float velXA, velYA;

    // B：从左侧斜向右移动，起点带随机偏移
    Image blurB;
    float velXB, velYB;

    // C：从右侧斜向左移动，速度较慢
    Image blurC;
    float velXC, velYC;

    public LightStreakGroup(MainScreen host) {
        this.host = host;
        setSize(ScreenSize.width, ScreenSize.height);
        buildChildren();
    }

    /**
     * Starts the blur one blur-size off the left edge, either above the top moving down-right or
     * below the bottom moving up-right, at 20 to 45 degrees. For example, an angle of -30 degrees
     * at speed 400 gives a velocity of about (346, -200). The size has a floor of 1 so a missing
     * region still moves the start point off screen.
     */
    private void placeBlurA() {
        float max = Math.max(Math.max(blurA.getWidth(), blurA.getHeight()), 1f);
        float angle, speed, x, y;
        if (MathUtils.randomBoolean()) {
            angle = -MathUtils.random(20, 45) * MathUtils.degreesToRadians;
            x = -max;
            y = max + ScreenSize.height;
        } else {
            angle = MathUtils.random(20, 45) * MathUtils.degreesToRadians;
            x = -max;
            y = -max;
        }
        speed = MathUtils.random(300, 600);
        velXA = MathUtils.cos(angle) * speed;
        velYA = MathUtils.sin(angle) * speed;
        blurA.setPosition(x, y);
    }

    private void placeBlurB() {
        float max = Math.max(Math.max(blurB.getWidth(), blurB.getHeight()), 1f);
        float angle, speed, x, y;
        if (MathUtils.randomBoolean()) {
            angle = -MathUtils.random(20, 45) * MathUtils.degreesToRadians;
            // The extra 50 to 200 of random offset on each axis keeps B out of step with A, which
            // uses the same angles and speeds.
            x = -max - MathUtils.random(50, 200);
            y = max + ScreenSize.height + MathUtils.random(50, 200);
        } else {
            angle = MathUtils.random(20, 45) * MathUtils.degreesToRadians;
            x = -max - MathUtils.random(50, 200);
            y = -max - MathUtils.random(50, 200);
        }
        speed = MathUtils.random(300, 600);
        velXB = MathUtils.cos(angle) * speed;
        velYB = MathUtils.sin(angle) * speed;
        blurB.setPosition(x, y);
    }

    private void placeBlurC() {
        float max = Math.max(Math.max(blurC.getWidth(), blurC.getHeight()), 1f);
        float angle, speed, x, y;
        if (MathUtils.randomBoolean()) {
            // Angles of 120 to 150 degrees have a negative cosine, so C moves left. A negative
            // angle sends it down from above the top right, a positive angle sends it up from
            // below the bottom right.
            angle = -MathUtils.random(120, 150) * MathUtils.degreesToRadians;
            x = ScreenSize.width + max + MathUtils.random(50, 200);
            y = max + ScreenSize.height + MathUtils.random(50, 200);
        } else {
            angle = MathUtils.random(120, 150) * MathUtils.degreesToRadians;
            x = ScreenSize.width + max + MathUtils.random(50, 200);
            y = -max - MathUtils.random(50, 200);
        }
        speed = MathUtils.random(100, 300);
        velXC = MathUtils.cos(angle) * speed;
        velYC = MathUtils.sin(angle) * speed;
        blurC.setPosition(x, y);
    }

    private void buildChildren() {
        GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
        Skin skin = assets.getSkin();
        TextureAtlas atlas = assets.loadAtlas("pack/stuff.atlas");

        // Added first, so the black fill sits under the blurs and the tiled layer.
        Image bg = new Image(skin.newDrawable("color_black"));
        bg.setFillParent(true);
        Touchable disabled = Touchable.disabled;
        bg.setTouchable(disabled);
        addActor(bg);

        // A
        blurA = new Image(new TextureRegionDrawable(atlas.findRegion("light_blur")));
        blurA.pack();
        addActor(blurA);

        // B
        blurB = new Image(new TextureRegionDrawable(atlas.findRegion("light_blur")));
        blurB.pack();
        addActor(blurB);

        // C
        blurC = new Image(new TextureRegionDrawable(atlas.findRegion("light_blur")));
        blurC.pack();
        addActor(blurC);

        Image topImg = new Image(new TiledDrawable(atlas.findRegion("game_top_bgd")));
        topImg.setFillParent(true);
        topImg.setTouchable(disabled);
        addActor(topImg);

        // Called after pack so each placement uses the blur's real size to keep the start point
        // fully off screen.
        placeBlurA();
        placeBlurB();
        placeBlurC();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        blurA.moveBy(velXA * delta, velYA * delta);
        blurB.moveBy(velXB * delta, velYB * delta);
        blurC.moveBy(velXC * delta, velYC * delta);

        // 三个光斑使用同一纹理区域，出界判断共用 A 的尺寸
        float w = blurA.getWidth();
        float h = blurA.getHeight();
        // A blur is placed again only when it is past the right edge and also above or below the
        // screen, so one that leaves through the side while still in vertical range keeps moving
        // until it also leaves vertically.
        if (blurA.getX() > ScreenSize.width + w && (blurA.getY() < -h || blurA.getY() > ScreenSize.height + h)) {
            placeBlurA();
        }

        if (blurB.getX() > ScreenSize.width + w && (blurB.getY() < -h || blurB.getY() > ScreenSize.height + h)) {
            placeBlurB();
        }

        // C moves left, so its check uses the left edge instead.
        if (blurC.getX() < -w && (blurC.getY() < -h || blurC.getY() > ScreenSize.height + h)) {
            placeBlurC();
        }
    }
}
