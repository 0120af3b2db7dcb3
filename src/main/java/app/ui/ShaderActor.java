/*
 * Scene2d actor that plays and draws a Spine skeleton. act advances the AnimationState and poses
 * the skeleton; draw places it at the actor position plus an offset, scales its alpha by the
 * parent's, and can render it with the grayscale shader.
 */
package app.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import app.shader.Shaders;

public class ShaderActor extends Actor {
    AnimationState stateMachine;
    private Skeleton model;
    private SkeletonRenderer renderer;

    private float offsetX, offsetY;

    private boolean useShader;


    public ShaderActor() { }


    public ShaderActor(SkeletonRenderer renderer, Skeleton model, AnimationState stateMachine) {
        this.renderer = renderer;
        this.model = model;
        this.stateMachine = stateMachine;
    }

    @Override
    public void act(float delta) {
        // Both state and skeleton are needed; otherwise only the base actor's actions run.
        if (stateMachine != null && model != null) {
            stateMachine.update(delta);
            stateMachine.apply(model);
        }
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (model != null) {
            // The skeleton's own Color is changed in place and restored afterwards so parent alpha
            // never accumulates: alpha 0.8 under parent 0.5 draws at 0.4, then returns to 0.8.
            Color p = model.getColor();
            float a = p.a;
            p.a *= parentAlpha;
            model.setPosition(getX() + offsetX, getY() + offsetY);
            // Recomputed after moving the root, or bones would draw at the previous position.
            model.updateWorldTransform();
            if (useShader) {
                batch.setShader(Shaders.grayscale);
                renderer.draw(batch, model);
                // Restores the default shader so later draws in the batch are not grayscale.
                batch.setShader(null);
            } else {
                renderer.draw(batch, model);
            }
            p.a = a;
        }
    }

    public AnimationState getStateMachine() {
        return stateMachine;
    }

    public Skeleton getModel() {
        return model;
    }

    public void setStateMachine(AnimationState stateMachine) {
        this.stateMachine = stateMachine;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setUseShader(boolean useShader) {
        this.useShader = useShader;
    }

    public void setModel(Skeleton model) {
        this.model = model;
    }
}
