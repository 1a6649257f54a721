/*
 * Mutable settings that a Sprite reads in its constructors and on every draw: type, name, sheet
 * columns, start position, random-start flag, frame duration, per-frame velocities and the effect
 * list. Defaults give one column, a 1000 ms duration, zero velocity and no position.
 */
package com.torsarix.springroselivewallpaper;

import android.graphics.Point;

import java.util.ArrayList;

public class SpriteConfig {
    private String name;
    private SpriteType type;
    private int columns = 1;
    private int rows = 1;
    private boolean randomStart = false;
    private Point position;
    private int duration = 1000;
    private int velocityY = 0;
    private int velocityX = 0;
    /**
     * Raw list returned by reference from getEffects. Sprite casts it to ArrayList<Effect>, and
     * draw calls equals on each element without a null check, so entries must be non-null.
     */
    private ArrayList effects = new ArrayList<Effect>();

    /** Конфигуратор спрайта */
    public SpriteConfig() {
        // Every config starts with DEFAULT, which matches no branch in Sprite, so the list is
        // never empty.
        effects.add(Effect.DEFAULT);
    }

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public Point getPosition() {
        return position;
    }

    public void setPosition(Point position) {
        this.position = position;
    }

    public boolean isRandomStart() {
        return randomStart;
    }

    public void setRandomStart(boolean randomStart) {
        this.randomStart = randomStart;
    }

    public SpriteType getType() {
        return type;
    }

    public void setType(SpriteType type) {
        this.type = type;
    }

    public ArrayList getEffects() {
        return effects;
    }

    public void addEffect(Effect effect) {
        this.effects.add(effect);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getVelocityY() {
        return velocityY;
    }

    public void setVelocityY(int velocityY) {
        this.velocityY = velocityY;
    }

    public int getVelocityX() {
        return velocityX;
    }

    public void setVelocityX(int velocityX) {
        this.velocityX = velocityX;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
