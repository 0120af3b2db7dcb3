/*
 * Avatar frame for the skill panel that, when given a non-null target, moves focus to it on
 * DPAD_UP; any other key, or a refused focus, falls back to the frame's own key handling.
 */
package app.ui;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import app.battle.ActorRemover;

class GuardedAvatar extends SkillInfoPanel2.AvatarFrame {
    final Actor target;

    GuardedAvatar(SkillInfoPanel2 panel, SkillInfoPanel2 o, Actor target) {
        panel.super(o);
        this.target = target;
    }

    @Override
    public boolean handleInput(InputEvent ev, int key) {
        if (target != null && key == Input.Keys.DPAD_UP) {
            if (ActorRemover.focusActor(target)) {
                return true;
            }
        }
        return super.handleInput(ev, key);
    }

}
