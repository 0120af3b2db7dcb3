/*
 * Shows a notice screen: a centred two-column table of labels, plus small half-scale footer labels
 * in the bottom corners, all drawn with one font built for this screen. Each time update2 runs, a
 * stage-wide fade sequence plays and then hands control to the loading screen. Tapping the table
 * leaves earlier by the same route. While the screen is up, act keeps advancing the shared
 * GameAssets loading queue, and exit frees the font.
 */
package app.host;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import app.battle.GameUtils;
import app.bounds.UiUtils;
import app.game.GameApp;
import app.game2.GameAssets;
import app.ui2.GameStage;
import app.core.ScreenSize;
import app.core.ServiceLocator;

public class AboutScreen extends GameStage {

    GameAssets assets;
    BitmapFont font;
    Table table;
    GameApp game;

    public AboutScreen(GameApp game) {
        this.game = game;
        assets = ServiceLocator.get().getInstance(GameAssets.class);

        // The full character string goes to createFont together with size 35. The font is built
        // here and not taken from GameAssets, which is why exit disposes it.
        final String text = "-PGISBNM健康游戏忠告抵制不良游戏拒绝盗版游戏,注意自我保护谨防上当受骗适度游戏益脑沉迷游戏伤身合理安排时间享受健康生活审批文号: 新广出审[2016]4306号软著登记号: 2016SR197292著作权人: 示例游戏工作室出版单位名称:样本数字出版社网游备字12345678视听备【2023】B4455";
        font = UiUtils.createFont(Gdx.files.internal(GameAssets.fontPath), 35, text);
        Label.LabelStyle labelStyle = new Label.LabelStyle(font, Color.WHITE);
        table = new Table();
        // Sets a spacing of 26 for every cell; it comes before any cell is added so all cells
        // inherit it.
        table.defaults().space(26);

        // The heading spans both columns, and each of the four rows after it holds two labels.
        table.add(new Label("健康游戏忠告", labelStyle)).colspan(2).center().padBottom(20f);
        table.row();
        table.add(new Label("抵制不良游戏", labelStyle));
        table.add(new Label("拒绝盗版游戏", labelStyle));
        table.row();
        table.add(new Label("注意自我保护", labelStyle));
        table.add(new Label("谨防受骗上当", labelStyle));
        table.row();
        table.add(new Label("适度游戏益脑", labelStyle));
        table.add(new Label("沉迷游戏伤身", labelStyle));
        table.row();
        table.add(new Label("合理安排时间", labelStyle));
        table.add(new Label("享受健康生活", labelStyle));
        // The fixed size is needed because the centring below reads getWidth and getHeight. On a
        // 1280 by 720 screen the table lands at x = 200 and y = 80 + 40 = 120.
        table.setSize(880, 560);
        // The listener sits on the table, so taps outside its 880 by 560 area do nothing.
        table.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                close();
            }
        });

        table.setPosition((ScreenSize.width - table.getWidth()) / 2f, (ScreenSize.height - table.getHeight()) / 2f + 40f);
        addActor(table);

        Label waihaoLabel = new Label("视听备【2023】B4455", labelStyle);
        // The left-column footer labels share x = 15 and step down 25 units per line, from y = 85
        // to y = 10.
        waihaoLabel.setPosition(15f, 85f);
        waihaoLabel.setFontScale(0.5f);
        // pack comes after setFontScale so the label's size matches the half-size text.
        waihaoLabel.pack();
        addActor(waihaoLabel);

        Label yuanzuojiaoLabel = new Label(GameUtils.getText("text_ruanzhu"), labelStyle);
        yuanzuojiaoLabel.setPosition(15f, 60f);
        yuanzuojiaoLabel.setFontScale(0.5f);
        yuanzuojiaoLabel.pack();
        addActor(yuanzuojiaoLabel);

        Label waihaoLabel2 = new Label("文网游备字 [2017]M-RPG 0136号", labelStyle);
        waihaoLabel2.setFontScale(0.5f);
        waihaoLabel2.pack();
        waihaoLabel2.setPosition(15f, 35);
        addActor(waihaoLabel2);

        Label bianhaoLabel = new Label(GameUtils.getText("text_publish_num"), labelStyle);
        bianhaoLabel.setPosition(15f, 10f);
        bianhaoLabel.setFontScale(0.5f);
        bianhaoLabel.pack();
        addActor(bianhaoLabel);


        Label isbnLabel = new Label("ISBN:978-7-7979-2867-0", labelStyle);
        isbnLabel.setFontScale(0.5f);
        isbnLabel.pack();
        // For right alignment, pack must run first so getWidth reflects the scaled text. A
        // 300-wide label on a 1280-wide stage starts at x = 965, leaving a 15-unit margin.
        isbnLabel.setPosition(getWidth() - isbnLabel.getWidth() - 15f, 60);
        addActor(isbnLabel);

        Label zhuzuoquanlabel = new Label(GameUtils.getText("text_zhuzuoquanren"), labelStyle);
        zhuzuoquanlabel.setFontScale(0.5f);
        zhuzuoquanlabel.pack();
        zhuzuoquanlabel.setPosition(getWidth() - zhuzuoquanlabel.getWidth() - 15f, 35f);
        addActor(zhuzuoquanlabel);

        Label chubanLabel = new Label(GameUtils.getText("text_publish_org"), labelStyle);
        chubanLabel.setFontScale(0.5f);
        chubanLabel.pack();
        chubanLabel.setPosition(getWidth() - chubanLabel.getWidth() - 15f, 10f);
        addActor(chubanLabel);
    }

    /**
     * Exit path for a tap on the table; it reaches the same showLoadingScreen call that ends the
     * fade sequence.
     */
    private void close() {
        table.clearActions();
        game.showLoadingScreen();
    }

    @Override
    public void update2() {
        super.update2();
        // The sequence runs 2.7 seconds in total: opacity forced to 0, a 0.3 s fade-in, a 2 s
        // hold, a 0.4 s fade-out, then the switch to the loading screen.
        addAction(Actions.sequence(
                Actions.alpha(0),
                Actions.fadeIn(0.3f, Interpolation.pow2Out),
                Actions.delay(2f),
                Actions.fadeOut(0.4f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.showLoadingScreen();
                    }
                })
        ));
    }

    @Override
    public void act(float delta) {

        // Advances asset loading by one step per frame, before the stage's own actors act.
        assets.update();
        super.act(delta);
    }

    @Override
    public void exit() {
        super.exit();
        // The font was created in the constructor and is owned by this screen alone.
        font.dispose();
    }
}
