/*
 * Every value is a static initializer, computed once when the class first loads, from GameData's
 * values at that moment. GameData must hold the screen layout before anything reads these fields.
 */
package app.game2;

/**
 * Battle layout positions along the lanes (x, despite the names). Taken from GameData's layout,
 * which GameApp sets from the screen width: monsters walk in from the right edge to these lines,
 * pets walk out from the left edge to the fight line.
 */
public class GameText {
    /** Hero x: clones and hero shots start 80 further, on the 180 line melee monsters walk to. */
    public static float heroBaseY = GameData.panelHeight - 80.0f;
    /** Fight line: the left end of the pets' and swordman's run area (panelHeight + 120). */
    public static float fightLineY = GameData.panelHeight + 120.0f;
    /** Stop lines between the fight line and the right end of the run area (panelWidthF). */
    public static float bottomLineY = fightLineY + (GameData.panelWidthF - fightLineY) / 3.0f;
    /**
     * For example, with fightLineY 220 and panelWidthF 1120 the span is 900, so the bottom, mid
     * and top lines fall at 520, 670 and 820.
     */
    public static float midLineY = fightLineY + (GameData.panelWidthF - fightLineY) / 2.0f;
    public static float topLineY = fightLineY + (GameData.panelWidthF - fightLineY) * 2.0f / 3.0f;
    /** Boss entry x: the right edge as for wide units (wideRightX). */
    public static float defenderY = GameData.wideRightX;
}
