/*
 * Acts as an AssetManager loader whose result is the SaveProfile already registered with the
 * ServiceLocator; nothing is read from the file. The background step looks the profile up and
 * keeps it in pendingContext. The main-thread step returns it and, when the privacy preference is
 * set, posts event 10067 on the EventBus.
 */
package game.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.core.EventBus;
import app.core.ServiceLocator;
import app.game2.CrashHandler;
import app.game2.GameController;
import app.game2.GamePrefs;
import app.game2.SaveProfile;

public class GameDataLoader
        extends AsynchronousAssetLoader<SaveProfile, GameDataLoader.GameDataParameters> {
    /**
     * Set by loadAsync and consumed by loadSync. It stays null when the lookup throws, so loadSync
     * then returns null.
     */
    SaveProfile pendingContext;

    public static class GameDataParameters extends AssetLoaderParameters<SaveProfile> {
    }

    public GameDataLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(
            String fileName,
            FileHandle file,
            GameDataParameters parameter
    ) {
        return null;
    }

    @Override
    public void loadAsync(
            AssetManager manager,
            String fileName,
            FileHandle file,
            GameDataParameters parameter
    ) {
        pendingContext = null;

        try {
            pendingContext = ServiceLocator.get().getInstance(
                    SaveProfile.class
            );
        } catch (Exception e) {
            e.printStackTrace();
            ServiceLocator.get().getInstance(CrashHandler.class)
                    .saveCrashLog(e);
            ServiceLocator.get().getInstance(GameController.class)
                    .screen.getHud().showText(e.getMessage());
        }
    }

    @Override
    public SaveProfile loadSync(
            AssetManager manager,
            String fileName,
            FileHandle file,
            GameDataParameters parameter
    ) {
        SaveProfile loadGameContext = pendingContext;
        pendingContext = null;
        // Posts the same event id that CommandDispatcher sends on scc=2 replies, but only after
        // the privacy check passes.
        if (GamePrefs.isPrivacyAgreed()) {
            ServiceLocator.get().getInstance(EventBus.class).post(
                    10067, null
            );
        }
        return loadGameContext;
    }
}
