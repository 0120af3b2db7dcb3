/*
 * Lays out a row of tab buttons above a stack of content actors, where each tab's content is built
 * by a ContentFactory the first time that tab is checked and then kept in an IntMap by tab index.
 * Checking a button plays a click, creates content if needed, records the index, shows only that
 * tab's content and notifies the selection listener. Content for tab 0 is created while building,
 * before any tab is added.
 */
package app.ui;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

import app.core.ServiceLocator;
import app.game2.GameAssets;
import app.game2.SoundManager;

public class TabPanel extends Table {

    ButtonRow tabBar;
    Stack contentStack;
    int selectedIndex;
    public SelectionListener selectionListener;

    IntMap<Actor> contents = new IntMap<Actor>();
    private EventListener tabListener = new EventListener() {
        @Override
        public boolean handle(Event event) {
            // Only change events of a button that ends up checked are handled; the change from a
            // button being unchecked is ignored.
            if (event instanceof ChangeListener.ChangeEvent) {
                final Button button = (Button)event.getTarget();

                if (button.isChecked()) {
                    ServiceLocator.get().getInstance(SoundManager.class).playClick();
                    // The tab index is the button's position among its parent's children, found by
                    // identity, so it depends on the button's order in that parent.
                    int index = button.getParent().getChildren().indexOf(button, true);
                    if (!contents.containsKey(index)) {
                        showContent(index);
                    }
                    selectedIndex = index;
                    updateSelection(index);
                }
            }
            return false;
        }
    };

    ContentFactory contentFactory;

    public TabPanel (ContentFactory contentFactory) {
        this.contentFactory = contentFactory;
        buildLayout();
    }

    private void showContent (int i) {
        // With no factory nothing is created or recorded, so updateSelection later finds no
        // content and leaves the stack unchanged.
        if (contentFactory != null) {
            Actor content = contentFactory.createContent(i);
            contentStack.addActor(content);
            contents.put(i, content);
        }
    }

    private void buildLayout () {
        GameAssets gameAssets = ServiceLocator.get().getInstance(GameAssets.class);
        gameAssets.getSkin();

        tabBar = new ButtonRow();

        contentStack = new Stack();
        showContent(0);

        add(tabBar).expandX().fillX().padLeft(40).padBottom(30);
        row();
        add(contentStack).expand().fill().pad(8, 10, 0, 10);
    }

    public void addTab (Button button) {
        button.addListener(tabListener);
        tabBar.addButton(button);
    }

    public int getSelectedIndex () {
        return selectedIndex;
    }

    public Actor getTabActor (int index) {
        return tabBar.getChildren().get(index);
    }

    public void refreshLayout () {
        tabBar.invalidate();
        tabBar.invalidateHierarchy();
    }

    public void selectTab (int buttonIndex) {
        tabBar.selectButton(buttonIndex);
    }

    public void setSelectionListener (SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Notifies the listener and shows only the content of the given tab.
     */
    public void updateSelection (int actorIsTesting) {
        // With content present, each stack child stays visible only if it is that same actor; with
        // none, the listener is still called but visibility stays as it was.
        Actor selectedContent = contents.get(actorIsTesting);

        if (selectionListener != null) {
            selectionListener.onSelected(actorIsTesting);
        }

        if (selectedContent != null) {
            Array<Actor> items = contentStack.getChildren();

            for (int i = 0; i < items.size; i ++) {
                Actor item = items.get(i);
                item.setVisible(selectedContent == item);
            }
        }
    }

    public interface ContentFactory {

        Actor createContent (int index);
    }

    public interface SelectionListener {

        void onSelected (int index);
    }
}
