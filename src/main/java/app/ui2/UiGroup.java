/*
 * A screen-sized widget group that passes lifecycle calls and pointer input down to nested UiGroup
 * children. update2 and exit recurse through UiGroup children only and skip all other actors.
 * Touch, drag and mouse-move events go to those children in child order and stop at the first that
 * returns true. Key and scroll events are always declined.
 */
package app.ui2;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.utils.Array;

import app.core.ScreenSize;

/**
 * Scene2D 组件组，把输入转发给子组
 */
public class UiGroup extends WidgetGroup implements InputProcessor, Lifecycle {

    public UiGroup(){
        setSize(ScreenSize.width, ScreenSize.height);
    }

    public void update2(){
        Array<Actor> children = getChildren();
        for(int i = 0, n = children.size; i < n; i ++){
            Actor a = children.get(i);
            if( a instanceof UiGroup ){
                ((UiGroup) a).update2();
            }
        }
    }

    public void exit(){
        Array<Actor> children = getChildren();
        for(int i = 0, n = children.size; i < n; i ++){
            Actor a = children.get(i);
            if( a instanceof UiGroup){
                ((UiGroup) a).exit();
            }
        }
    }

    //点中自身时返回 null，让事件穿透
    public Actor hit(float x, float y, boolean touchable) {
        // A hit on a child is returned unchanged; only a hit on the group itself is turned into
        // null.
        Actor a = super.hit(x, y, touchable);
        if( a == this ){
            return null;
        }
        return a;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        Array<Actor> children = getChildren();
        boolean remark = false;
        for(int i = 0, n = children.size; i < n; i++){
            Actor a = children.get(i);
            // Once a child returns true, remark stays true and the remaining children are not
            // called. Screen coordinates are passed on as they are, without conversion to local
            // space.
            if( a instanceof UiGroup && ! remark){
                remark = ((UiGroup) a).touchDown(screenX,screenY,pointer,button);
            }
        }
        // With no UiGroup children, the event is reported as unhandled.
        return remark;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        Array<Actor> children = getChildren();
        boolean remark = false;
        for(int i = 0, n = children.size; i < n; i++){
            Actor a = children.get(i);
            if( a instanceof UiGroup && ! remark){
                remark = ((UiGroup) a).touchUp(screenX,screenY,pointer,button);
            }
        }
        return remark;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        Array<Actor> children = getChildren();
        boolean remark = false;
        for(int i = 0, n = children.size; i < n; i++){
            Actor a = children.get(i);
            if( a instanceof UiGroup && ! remark){
                remark = ((UiGroup) a).touchDragged(screenX,screenY,pointer);
            }
        }
        return remark;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        Array<Actor> children = getChildren();
        boolean remark = false;
        for(int i = 0, n = children.size; i < n; i++){
            Actor a = children.get(i);
            if( a instanceof UiGroup && ! remark){
                remark = ((UiGroup) a).mouseMoved(screenX,screenY);
            }
        }
        return remark;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }
}
