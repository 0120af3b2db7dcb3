/*
 * Full-screen tutorial hint layer. It darkens the screen through a light shader whose lit spot
 * follows an animated hand image. It can also ring a target point with two expanding circles and
 * show a centred message. Callers start either a looping swipe with playHandTutorial or a single
 * move-and-ring with moveHandTo; each resets a ten-second timer in act, after which the group
 * removes itself. Touches inside hitArea fall through to actors below, while the rest of the
 * screen is blocked.
 */
package app.endless;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Align;

import app.core.ServiceLocator;
import app.core.ScreenSize;
import app.game2.GameAssets;
import app.shader.Shaders;

public class HandHintGroup extends Group {
	/**
	 * Screen-sized by default, so every touch passes through the overlay until setHitArea narrows
	 * it.
	 */
	private Rectangle hitArea = new Rectangle();
	private SpriteBatch overlayBatch;
	private Image handImage, circleRing, pulseRing;
	private Label messageLabel;

	private Texture overlayTexture;
	private Sprite overlaySprite;
	/**
	 * Seconds since the last hint started; act compares it with duration.
	 */
	public float elapsed;
	/**
	 * Offset from the pointed-at spot to the hand image's position; act subtracts the same values
	 * to recover that spot for the light.
	 */
	private float handOffsetX = -9;
	private float handOffsetY = -63;
	private float glowAlpha = 0.5f;
	/**
	 * Seconds before the hint removes itself; -1 keeps it up with no time limit.
	 */
	private float duration = 10;
	/**
	 * Normalised light position passed to the shader as u_light; act rewrites the first two
	 * entries every frame, and the third stays 0.2.
	 */
	float[] lightPosition = new float[]{0.5f, 0.5f, 0.2f};
	public HandHintGroup() {
		
		GameAssets assets = ServiceLocator.get().getInstance(GameAssets.class);
		Skin skin = assets.getSkin();

		overlaySprite = new Sprite(assets.getBlackTexture());
		overlaySprite.setSize(ScreenSize.width, ScreenSize.height);
		// Shared batch taken from the assets, used only in drawChildren while the stage batch is
		// ended.
		overlayBatch = assets.batch;

		// Tạo texture đỏ
		Pixmap pixmap = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
		pixmap.setColor(1f, 0f, 0f, glowAlpha); // đỏ trong suốt
		pixmap.fill();
		overlayTexture = new Texture(pixmap); // bạn cần quản lý dispose()

		setSize(ScreenSize.width, ScreenSize.height);
		hitArea.set(0, 0, ScreenSize.width, ScreenSize.height);

		handImage = new Image(skin.getDrawable("hand"));
		handImage.setTouchable(Touchable.disabled);
		handImage.setVisible(false);
		addActor(handImage);

		messageLabel  = new Label("", assets.getLabelStyle());
		messageLabel.setColor(Color.YELLOW);
		messageLabel.setWrap(true);
		messageLabel.setAlignment(Align.center); // align toàn bộ nội dung trong linethea
		addActor(messageLabel);

	}
	/**
	 * Builds the two ring images on the first call only, then centres both on (x, y) and shows
	 * them; later calls just move and show them.
	 */
	private void showRings(float x, float y) {
		if (circleRing == null) {
			Texture circleTex = new Texture(Gdx.files.internal("textures/circle.png")); // hoặc lấy từ skin
			circleRing = new Image(circleTex);
			circleRing.setTouchable(Touchable.disabled);
			circleRing.setVisible(false);
			circleRing.pack();
			// Added before handImage so the rings draw beneath the hand.
			addActorBefore(handImage, circleRing);

			// animation phóng to mờ dần
			circleRing.setOrigin(circleRing.getWidth() / 2f, circleRing.getHeight() / 2f);
			// Each cycle snaps back to full size and opacity, then grows to three times its size
			// while fading out over 0.6 s, scaling about the centre set above.
			circleRing.addAction(forever(sequence(
				scaleTo(1f, 1f),
				alpha(1f),
				parallel(
					scaleTo(3f, 3f, 0.6f, Interpolation.linear),
					fadeOut(0.6f, Interpolation.linear)
				)
			)));

			
			pulseRing = new Image(circleTex);
			pulseRing.setTouchable(Touchable.disabled);
			pulseRing.setVisible(false);
			pulseRing.pack();
			addActorBefore(handImage, pulseRing);

			// animation phóng to mờ dần
			pulseRing.setOrigin(pulseRing.getWidth() / 2f, pulseRing.getHeight() / 2f);
			// The leading fadeIn takes 0.3 s before the same loop starts, so this ring runs half a
			// cycle behind circleRing and the two alternate.
			pulseRing.addAction(sequence(
				fadeIn(0.3f),
				forever(sequence(
					scaleTo(1f, 1f),
					alpha(1f),
					parallel(
						scaleTo(3f, 3f, 0.6f, Interpolation.linear),
						fadeOut(0.6f, Interpolation.linear)
					)
				))
			));
			
		}
		

		circleRing.setPosition(x-circleRing.getWidth()/2f, y-circleRing.getHeight()/2f);
		pulseRing.setPosition(circleRing.getX(), circleRing.getY());
		circleRing.setVisible(true);
		pulseRing.setVisible(true);
	}

	@Override public void act(float delta) {
		if (duration!=-1) {
			elapsed+=delta;
			// Once more than duration seconds have passed, the group takes itself off the stage,
			// which also stops further act calls.
			if (elapsed>duration) {
				hide();
			}
		}
		// Subtracting the offset recovers the target point. For example, target x 300 on a
		// 1280-wide group puts the hand at 291 and the light at (291+9)/1280 ≈ 0.234. Y is flipped
		// so that 0 is the top edge.
		lightPosition[0] = (handImage.getX()-handOffsetX)/this.getWidth();
		lightPosition[1] = 1f-(handImage.getY()-handOffsetY)/this.getHeight();
		super.act(delta);
	}
	@Override public void draw (Batch batch, float parentAlpha) {
		

		super.draw(batch, parentAlpha); // vẽ mặc định (drawChildren được gọi bên trong)
	}
	@Override
	protected void drawChildren(Batch batch, float parentAlpha) {
		// Kết thúc batch hiện tại
		batch.end();
		// The parent batch is ended first because two batches cannot draw at once; it is begun
		// again afterwards so the children render normally above the overlay.
		overlayBatch.setShader(Shaders.lightShader);
		overlayBatch.begin();
		// Uses the stage camera so the screen-sized sprite covers the same area as the group.
		overlayBatch.setProjectionMatrix(batch.getProjectionMatrix());
		Shaders.lightShader.setUniform3fv("u_light", lightPosition, 0, 3);
		// Fades the darkening with the group's own alpha, scaled by glowAlpha.
		overlaySprite.setAlpha(getColor().a*glowAlpha);
		overlaySprite.draw(overlayBatch);
		overlayBatch.end();
		overlayBatch.setShader(null);

		// Bắt đầu lại sau khi overlay đã vẽ xong
		batch.begin();
		super.drawChildren(batch, parentAlpha); // vẽ các actor con như label, image, ...
	}
	void hideRings() {
		if (circleRing!=null) {
			circleRing.setVisible(false);
			pulseRing.setVisible(false);
		}
		
	}
	/**
	 * Starts a looping swipe: the hand jumps to the first point, glides to the second in 0.8 s,
	 * glides back in 0.8 s and repeats. Rings are hidden and any earlier hand animation is
	 * cancelled. Duration is reset to 10, so call setDuration afterwards to change it.
	 */
	public void playHandTutorial(float screenX1, float screenY1, float screenX2, float screenY2) {
		elapsed = 0;
        duration = 10;
		
		handImage.setVisible(true);
		handImage.clearActions();
		hideRings();
		// Has no duration, so this step is an instant jump that restarts each loop at the first
		// point.
		Action move1 = moveTo(screenX1+handOffsetX, screenY1+handOffsetY); // vị trí đầu
		Action move2 = moveTo(screenX2+handOffsetX, screenY2+handOffsetY, 0.8f, Interpolation.pow3Out); // chậm dần khi đến nơi
		Action move3 = moveTo(screenX1+handOffsetX, screenY1+handOffsetY, 0.8f, Interpolation.pow3Out); // chậm dần khi về lại

		RepeatAction anim = forever(sequence(move1, move2, move3));
		handImage.addAction(anim);
	}

	public void hide() {
		remove();
	}

	/**
	 * Returns null inside hitArea so the touch reaches actors beneath; anywhere else the group
	 * itself is the target, and children are never hit-tested.
	 */
	@Override public Actor hit(float x, float y, boolean touchable) {
		if (hitArea.contains(x, y)) {
			return null;
		}
		return this;
	}
	/**
	 * Moves the hand to (x, y), over 0.6 s when focus is set and at once otherwise, then rings
	 * that point. Like playHandTutorial, it cancels earlier actions and resets the timer to ten
	 * seconds.
	 */
	public void moveHandTo(float x, float y, boolean focus) {
		elapsed = 0;
        duration = 10;
		
		this.handImage.setVisible(true);
        this.handImage.clearActions();
		hideRings();
        SequenceAction seq=sequence(
            Actions.moveTo(x + handOffsetX, y + handOffsetY, focus?0.6f:0f, Interpolation.linear),
            Actions.run(new Runnable() {
                @Override
                public void run () {
                    showRings(x, y);
                }
            })
        );
		this.handImage.addAction(seq);
	}
	public void setHitArea(float x, float y, float w, float h) {
		this.hitArea.set(x, y, w, h);
	}
	/**
	 * Affects the current hint only if called after playHandTutorial or moveHandTo, since both
	 * reset duration to 10.
	 */
	public void setDuration(float duration) {
		this.duration=duration;
	}
	/**
	 * Uses a fixed 700 by 100 box, centred horizontally and raised 100 px above the group's
	 * centre; the label wraps inside it.
	 */
	public void setMessage(String s) {
		messageLabel.setText(s);
		messageLabel.setSize(700, 100);
		messageLabel.setPosition((getWidth() - messageLabel.getWidth()) / 2f, (getHeight() - messageLabel.getHeight()) / 2f + 100);
	}
}
