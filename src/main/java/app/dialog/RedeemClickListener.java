/*
 * Routes every click in RedeemDialog, because one instance is shared by both hero cards, both
 * badges and both buttons. The cards and badges open other screens through the dialog's router.
 * The two buttons each send a server request carrying the current reincarnation count, and the
 * reply goes to RedeemPromptCallback for redeeming or to PurchaseCallback for buying. Neither
 * request is sent once the player already owns the courage wand.
 */
package app.dialog;

import app.battle.ServerClient;
import app.core.ServiceLocator;
import app.game2.SaveProfile;
import app.game2.SoundManager;
import app.game3.ActionParams;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

class RedeemClickListener extends ClickListener {
    final RedeemDialog dialog;

    RedeemClickListener(RedeemDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void clicked(InputEvent event, float x, float y) {
        Actor target = event.getListenerActor();
        ServiceLocator.get().getInstance(SoundManager.class).playClick();
        SaveProfile profile = ServiceLocator.get().getInstance(SaveProfile.class);
        if (target == this.dialog.leftHeroCard) {
            this.dialog.game.showBag(true, true);
        } else if (target == this.dialog.rightHeroCard) {
            this.dialog.game.showBag(false, true);
        } else if (target == this.dialog.leftBadge) {
            this.dialog.game.showBadge(true);
        } else if (target == this.dialog.rightBadge) {
            this.dialog.game.showBadge(false);
        } else if (target == this.dialog.redeemButton) {
            if (!profile.userData.courageWand) {
                ServerClient client = ServiceLocator.get().getInstance(ServerClient.class);
                ActionParams params = new ActionParams(7);
                // paramInt1 is what tells the two requests apart: 1 here for redeeming, 2 below
                // for purchasing.
                params.paramInt1 = 1;
                params.paramInt2 = profile.userData.getReincarnationCount();
                client.connectServer(params, true, new RedeemPromptCallback(this));
            }
        } else if (!profile.userData.courageWand) {
            ServerClient client = ServiceLocator.get().getInstance(ServerClient.class);
            ActionParams params = new ActionParams(7);
            params.paramInt1 = 2;
            params.paramInt2 = profile.userData.getReincarnationCount();
            client.connectServer(params, true, new PurchaseCallback(this, profile));
        }
    }
}
