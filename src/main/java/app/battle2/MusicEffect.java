/*
 * Task that starts its Music when it begins, only if sound is enabled and at the music volume, and
 * destroys its entity once elapsed time passes duration; reset stops and drops the track.
 */
package app.battle2;

import com.badlogic.gdx.audio.Music;

import app.game2.SoundManager;

import app.task.BaseTask;

import app.core.ServiceLocator;

import ecs.Entity;
import ecs.World;

import systems.Context2;

public class MusicEffect extends BaseTask {
    public static final int TYPE_ID = app.task.IdGenerator.nextId();
    
    private float elapsed;
    public float duration;
    public Music music;
    
    public MusicEffect() {
        this.typeId = TYPE_ID;
    }

    @Override
    protected void onStart(World engine, Context2 context, Entity entity, float dt) {
        this.elapsed = 0.0f;
        
        SoundManager sound = ServiceLocator.get().getInstance(SoundManager.class);
        if (sound.isSoundEnabled()) {
            this.music.setVolume(sound.getMusicVolume());
            this.music.play();
        }
    }
    
    @Override
    public void onUpdate(World engine, Context2 context, Entity entity, float dt) {
        this.elapsed += dt;
        // Strict comparison: with duration 2 and dt 0.5, elapsed is exactly 2 after four updates,
        // so the entity is destroyed on the fifth.
        if (this.elapsed > this.duration) {
            entity.destroy();
        }
    }
    
    @Override
    public void reset() {
        super.reset();
        if (this.music != null) {
            this.music.stop();
            this.music = null;
        }
    }
}
