/*
 * Owns the game's background music and routes short sound effects to a shared SoundPlayer.
 * Switches and volumes are read from GamePrefs at construction and by refresh(), and the volume
 * setters clamp to 0..1 and write back to GamePrefs. The home, boss and looping charge tracks are
 * opened up front and the crystal track on first use. currentMusic names whichever track
 * playMusic, playHome, playBossMusic or setMusic last picked, and the stop and volume calls act on
 * it. An effect resolves its name through SoundCatalog, must pass the SoundSettings filter, and is
 * loaded into GameAssets on its first play.
 */
package app.game2;

import app.pair.NamedPair;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.MathUtils;
import app.core.ServiceLocator;
import util.SoundSettings;

public class SoundManager {
    /**
     * The track that stopCurrent, pause, resetVolume and the volume setters act on; it stays null
     * until a track is picked.
     */
    Music currentMusic;
    /**
     * Created lazily by playCristal and never made current, so only playCristal, stopCristal,
     * stopAll and flush reach it.
     */
    Music cristalMusic;
    boolean soundEnabled;
    boolean musicEnabled;
    float sfxVolume;
    float musicVolume;
    Music homeMusic;
    Music bossMusic;
    SoundPlayer soundPlayer;
    /**
     * A looping charge sound held as Music so it can loop; it is gated by the sound switch but
     * takes the music volume.
     */
    Music magicDrainMusic;
    /**
     * Set by refresh() and cleared by flush(); update() uses it to apply re-read settings once.
     */
    boolean settingsPending;

    public SoundManager() {
        this.soundEnabled = GamePrefs.isSoundEffectOn();
        this.musicEnabled = GamePrefs.isMusicOn();
        this.sfxVolume = GamePrefs.getSoundVolume();
        this.musicVolume = GamePrefs.getMusicVolume();
        (this.homeMusic = Gdx.audio.newMusic(Gdx.files.internal(GameConfig.debugMode ? "home.ogg" : "home.mp3"))).setLooping(true);
        this.homeMusic.setVolume(this.musicVolume);
        (this.bossMusic = Gdx.audio.newMusic(Gdx.files.internal(GameConfig.debugMode ? "sounds/bgm_boss.ogg" : "sounds/bgm_boss.mp3"))).setLooping(true);
        this.bossMusic.setVolume(this.musicVolume);
        this.soundPlayer = ServiceLocator.get().getInstance(SoundPlayer.class);
        (this.magicDrainMusic = Gdx.audio.newMusic(Gdx.files.internal(GameConfig.debugMode ? "sounds/magic-drain1.ogg" : "sounds/magic-drain1.mp3"))).setLooping(true);
    }

    /**
     * Stops the effect player and releases the current track only.
     */
    public void dispose() {
        this.soundPlayer.stop();
        if (this.currentMusic != null) {
            this.currentMusic.dispose();
        }
    }

    public float getMusicVolume() {
        return this.musicVolume;
    }

    public float getSoundVolume() {
        return this.sfxVolume;
    }

    public void resetPlayer() {
        this.soundPlayer.startThread();
    }

    public boolean isMusicEnabled() {
        return this.musicEnabled;
    }

    public boolean isSoundEnabled() {
        return this.soundEnabled;
    }

    /**
     * 暂停当前背景音乐.
     */
    public void pause() {
        if (this.currentMusic != null && this.currentMusic.isPlaying()) {
            this.currentMusic.pause();
        }
    }

    /**
     * playSfxVolume checks the switch again, so callers that use it directly are gated too.
     */
    public void playSound(final String name) {
        if (this.soundEnabled) {
            this.playSfxVolume(name, this.sfxVolume);
        }
    }

    public void playSfxVolume(final String name, final float volume) {
        // Volumes at or below 0.01 are treated as silent: 0.01 returns here, 0.02 plays.
        if (!this.soundEnabled || volume <= 0.01f) {
            return;
        }
        final AssetManager ga = ServiceLocator.get().getInstance(GameAssets.class);
        final NamedPair n = SoundCatalog.assetsByName.get(name);
        if (n == null) {
            System.err.println("sound name=" + name + " is not defined!");
            return;
        }
        final SoundSettings vs = ServiceLocator.get().getInstance(SoundSettings.class);
        // A vetoed name returns silently, while an undefined name above is reported on stderr.
        if (!vs.isAllowed(name)) {
            return;
        }
        // The first play of a sound loads it synchronously, because finishLoadingAsset blocks
        // until this asset is ready; later plays fetch it straight from the manager.
        if (!ga.isLoaded(n.getSecond(), Sound.class)) {
            ga.load(n.getSecond(), Sound.class);
            ga.finishLoadingAsset(n.getSecond());
        }
        final Sound sound = ga.get(n.getSecond());
        this.soundPlayer.play(sound, volume, 0.0f);
    }

    public void playMusic() {
        // Home and boss are stopped even when one of them is the current track, so an already
        // playing boss track is stopped and restarted from the beginning by playBossMusic.
        this.stopHome();
        this.stopBoss();
        if (this.currentMusic != null && this.musicEnabled) {
            this.currentMusic.play();
        }
    }

    public void playBossMusic() {
        if (this.musicEnabled) {
            this.stopCurrent();
            (this.currentMusic = this.bossMusic).setVolume(this.musicVolume);
            this.playMusic();
        }
    }

    public void playChargeLoop() {
        if (this.soundEnabled) {
            this.magicDrainMusic.setVolume(this.musicVolume);
            this.magicDrainMusic.play();
        }
    }

    public void playClick() {
        this.playSound("sfx_click.mp3");
    }

    public void playNullClick() {
        this.playSound("sfx_click_null.mp3");
    }

    public void playCristal() {
        if (!this.musicEnabled) {
            return;
        }
        this.stopCurrent();
        if (this.cristalMusic == null) {
            (this.cristalMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/bgm_cristal.mp3"))).setLooping(true);
        }
        this.cristalMusic.setVolume(this.musicVolume);
        this.cristalMusic.play();
    }

    /**
     * 播放首页音乐.
     */
    public void playHome() {
        // When home is already current and playing, nothing is stopped or restarted, so repeated
        // calls keep it running.
        if (this.currentMusic != this.homeMusic) {
            this.stopCurrent();
        }
        this.currentMusic = this.homeMusic;
        if (!this.homeMusic.isPlaying()) {
            // With music off, home still becomes the current track but does not start.
            if (this.musicEnabled) {
                this.homeMusic.play();
            }
        }
    }

    /**
     * Only stops the old track and prepares the new one as the looping current track; playback
     * starts with playMusic.
     */
    public void setMusic(final Music m) {
        this.stopCurrent();
        this.currentMusic = m;
        m.setVolume(this.musicVolume);
        this.currentMusic.setLooping(true);
    }

    public void setMusicEnabled(final boolean musicEnabled) {
        // Turning music on starts nothing. Turning it off stops the current, home and boss tracks
        // but leaves the crystal track and the charge loop running.
        if (!(this.musicEnabled = musicEnabled)) {
            this.stopCurrent();
            this.stopHome();
            this.stopBoss();
        }
    }

    public void setMusicVolume(final float musicVolume) {
        // Clamped before saving: 1.4 is stored as 1.0 and -0.2 as 0. Only the current track
        // changes now; the others take the new volume on flush(), and boss, crystal and the charge
        // loop also when they start.
        this.musicVolume = MathUtils.clamp(musicVolume, 0.0f, 1.0f);
        GamePrefs.setMusicVolume(this.musicVolume);
        if (this.currentMusic != null) {
            this.currentMusic.setVolume(this.musicVolume);
        }
    }

    public void setSoundEnabled(final boolean soundEnabled) {
        // A running charge loop keeps playing; flush() stops it when sound is off.
        this.soundEnabled = soundEnabled;
    }

    public void setSoundVolume(final float sfxVolume) {
        this.sfxVolume = MathUtils.clamp(sfxVolume, 0.0f, 1.0f);
        GamePrefs.setSoundVolume(this.sfxVolume);
    }

    public void stopCurrent() {
        if (this.currentMusic != null && this.currentMusic.isPlaying()) {
            this.currentMusic.stop();
        }
    }

    public void stopBoss() {
        if (this.bossMusic.isPlaying()) {
            this.bossMusic.stop();
        }
    }

    public void stopChargeLoop() {
        if (this.magicDrainMusic.isPlaying()) {
            this.magicDrainMusic.stop();
        }
    }

    public void stopCristal() {
        if (this.cristalMusic != null && this.cristalMusic.isPlaying()) {
            this.cristalMusic.stop();
        }
    }

    public void stopHome() {
        if (this.homeMusic.isPlaying()) {
            this.homeMusic.stop();
        }
    }

    /**
     * Stops every track: the current one, home, boss, crystal and the charge loop.
     */
    public void stopAll() {
        this.stopCurrent();
        this.stopHome();
        this.stopBoss();
        this.stopCristal();
        this.stopChargeLoop();
    }

    /**
     * Reads the switches and volumes again from the saved preferences; the tracks take them at
     * the next update() or flush().
     */
    public void refresh() {
        this.soundEnabled = GamePrefs.isSoundEffectOn();
        this.musicEnabled = GamePrefs.isMusicOn();
        this.sfxVolume = GamePrefs.getSoundVolume();
        this.musicVolume = GamePrefs.getMusicVolume();
        this.settingsPending = true;
    }

    /**
     * Applies the switches and volumes to the tracks now: every track takes the music volume;
     * with music off the current, home and boss tracks stop, with sound off the charge loop stops.
     */
    public void flush() {
        this.settingsPending = false;
        if (this.currentMusic != null) {
            this.currentMusic.setVolume(this.musicVolume);
        }
        this.homeMusic.setVolume(this.musicVolume);
        this.bossMusic.setVolume(this.musicVolume);
        this.magicDrainMusic.setVolume(this.musicVolume);
        if (this.cristalMusic != null) {
            this.cristalMusic.setVolume(this.musicVolume);
        }
        if (!this.musicEnabled) {
            this.stopCurrent();
            this.stopHome();
            this.stopBoss();
        }
        if (!this.soundEnabled) {
            this.stopChargeLoop();
        }
    }

    /**
     * Called once per world step: settings read again by refresh() reach the tracks here unless
     * flush() has applied them already.
     */
    public void update() {
        if (this.settingsPending) {
            this.flush();
        }
    }

    /**
     * Sets the current track back to the music volume.
     */
    public void resetVolume() {
        if (this.currentMusic != null) {
            this.currentMusic.setVolume(this.musicVolume);
        }
    }
}
