package com.torsarix.springroselivewallpaper;

/**
 * Sprite kinds; Sprite picks edge handling, start area, jitter and heading by these values.
 */
enum SpriteType {
    STAR,

    /** облака в небе */
    CLOUD,

    /** для анимированных парящих листьев */
    LEAF,

    FIREFLY,

    /** всевозможные птицы в небе */
    BIRD,

    /** всевозможные бабочки */
    BUTTERFLY,

    DRAGONFLY,

    /** пузыри */
    BUBBLE,

    DIAMOND,

    /** цветы разных типов */
    FLOWER,

    /** сердечки */
    HEART,

    /** снежинки */
    SNOW,

    FISH,

    COFFEE,

    NUT,

    RAIN,

    PUMPKIN,

    SPIDER,

    BAT,

    METEOR,

    SNOWFALL,

    STATIC
}
