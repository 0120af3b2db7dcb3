/*
 * A scene2d Stage that holds Lifecycle groups and passes update2 and exit to them in the order
 * addGroup added them. Its input multiplexer starts with the stage itself, and further processors
 * can be registered behind it.
 */
package app.ui2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import app.core.ScreenSize;
import app.core.EventBus;
import app.core.ServiceLocator;

public class GameStage extends Stage implements Lifecycle {

    static public Viewport defaultViewport;
    static private EventBus eventBus = ServiceLocator.get().getInstance(EventBus.class);
    protected Array<Lifecycle> groups;
    private InputMultiplexer inputMultiplexer;

    public GameStage(){
        // Uses the shared defaultViewport when one is set, otherwise a FitViewport sized to
        // ScreenSize, together with the event bus's sprite batch.
        this( defaultViewport == null ? new FitViewport(ScreenSize.width, ScreenSize.height, new OrthographicCamera()) : defaultViewport,
                Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight(),
                eventBus.getBatch());
        // Stage actions no longer request a render on their own.
        setActionsRequestRendering(false);
    }

    public GameStage(Viewport viewport, int width, int height, SpriteBatch batch){
        super(viewport, batch);
        // Passing true centres the camera in the viewport.
        getViewport().update(width, height, true);
        inputMultiplexer = new InputMultiplexer(this);
        groups = new Array(10);
    }

    public void update2(){
        int size = groups.size;
        for(int i=0;i<size; i++){
            groups.get(i).update2();
        }
    }

    public void addGroup(UiGroup group){
        groups.add(group);
        addActor(group);
    }

    public InputMultiplexer getInputMultiplexer(){
        return inputMultiplexer;
    }

    public void exit(){
        int size = groups.size;
        for(int i=0;i<size; i++){
            groups.get(i).exit();
        }
    }

}
