/*
 * Loads a WaveTable asset for the AssetManager in two steps. The background step reads the asset
 * text, decrypts it with the SaveProfile data key and parses it with the shared Json and
 * JsonReader. The main-thread step hands that table back and also stores it in the SaveProfile's
 * monsterById map.
 */
package game.assets;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;

import app.bounds.DesCodec;
import app.bounds.UiUtils;
import app.data.WaveTable;
import app.core.ServiceLocator;
import app.game2.SaveProfile;

public class ConfigLoader
        extends AsynchronousAssetLoader<WaveTable, ConfigLoader.ConfigParameters> {
    /**
     * Carries the parsed table from loadAsync to loadSync, which the AssetManager calls in that
     * order for one asset. loadSync clears it so a later load cannot return a stale table.
     */
    WaveTable pendingConfig;
    Json json = new Json();
    JsonReader reader = new JsonReader();

    public ConfigLoader(FileHandleResolver resolver) {
        super(resolver);
    }

    @Override
    public Array<AssetDescriptor> getDependencies(String fileName, FileHandle file, ConfigParameters parameter) {
        return null;
    }

    @Override
    public void loadAsync(AssetManager manager, String fileName, FileHandle file, ConfigParameters parameter) {
        pendingConfig = null;
        pendingConfig = WaveTable.load(
                DesCodec.decryptHex(UiUtils.readAsset(fileName), SaveProfile.getDataKey()),
                json,
                reader);
    }

    @Override
    public WaveTable loadSync(AssetManager manager, String fileName, FileHandle file, ConfigParameters parameter) {
        WaveTable waveConfig = pendingConfig;
        pendingConfig = null;

        // The table is stored under the caller's cacheKey, so a later load with the same key
        // replaces the earlier entry. parameter must be non-null here because its field is read
        // directly.
        ServiceLocator.get().getInstance(SaveProfile.class).monsterById.put(parameter.cacheKey, waveConfig);

        return waveConfig;
    }

    public static class ConfigParameters extends AssetLoaderParameters<WaveTable> {
        public int cacheKey;
    }
}
