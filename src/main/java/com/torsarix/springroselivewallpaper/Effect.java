package com.torsarix.springroselivewallpaper;

/**
 * Drawing effects a sprite config can list; Sprite handles ROTATE, PENDULUM, PRESS, SCALE and
 * FIREWORK.
 */
enum Effect {
    DEFAULT,
    /** вращение */
    ROTATE,
    /** маятник */
    PENDULUM,
    /** сплющивание и растяжение спрайта */
    PRESS,
    /** растяжение по X с переворотом */
    SCALE,
    /** фейерверк */
    FIREWORK,
    STAMP
}
