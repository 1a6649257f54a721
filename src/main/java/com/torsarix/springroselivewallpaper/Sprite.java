/*
 * Animates one sprite cut from a horizontal sheet of equal frames. On each draw call it moves the
 * sprite by its per-frame velocity plus any pending impulse, wraps or bounces it at the screen
 * edges according to its type, and advances the frame by elapsed time. It then transforms the
 * canvas for scaling, rotation, pendulum swing, flips and configured effects before painting. The
 * first constructor places scene sprites from a config position or at random; the second launches
 * touch effects with a velocity taken from the touch point toward a listener point. All motion
 * state lives in the instance, so draw is meant to run once per rendered frame.
 */
package com.torsarix.springroselivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Random;

public class Sprite {
    private int screenWidth;
    private int screenHeight;

    private Bitmap bitmap;
    private Point position;
    /**
     * Pixels added to position on each draw call; their signs also choose which edge rule fires.
     */
    private int velocityY = 0;
    private int velocityX = 0;

    /**
     * Source rectangle inside the sheet; draw moves its left and right to frameIndex * frameWidth
     * so only the current frame is copied.
     */
    private Rect srcRect;
    private int frameIndex;
    /**
     * Wall-clock millis of the last frame change; a frame advances only after more than frameDelay
     * has passed since it.
     */
    private long lastFrameTime = 0;
    private int frameCount;
    /**
     * Sign table; directions[random.nextInt(2)] yields -1 or 1 with equal odds.
     */
    private int[] directions;
    private long frameDelay = 0;
    /**
     * An impulse adds impulseX * impulseFrames and impulseY * impulseFrames to the position while
     * impulseFrames counts down, so a push of 3 over 4 frames moves 12, 9, 6 and 3 pixels on
     * successive draws, after which both components are cleared.
     */
    private int impulseY = 0;
    private int impulseX = 0;
    private int impulseFrames = 0;
    private Random random;

    /**
     * Size of one frame in pixels, taken from the bitmap in both constructors.
     */
    private int frameWidth = 0;
    private int frameHeight = 0;
    private Paint paint;

    /**
     * Rotation in degrees, changed by rotateDir times a speed on each draw while pendulum or
     * rotates is set.
     */
    private float angle;

    /** true — спрайт раскачивается как маятник */
    private boolean pendulum;

    /** true — спрайт вращается, точка вращения — центр спрайта.  */
    private boolean rotates;

    /** направление вращения и раскачивания: -1 или 1 */
    private float rotateDir;

    /** скорость раскачивания тыквы */
    private float rotateSpeed;

    private Paint linePaint;
    /**
     * Read on every draw for the type and effects, and by BUTTERFLY for its base speeds, so later
     * changes to this config affect the sprite.
     */
    private SpriteConfig config;

    /** случайная стартовая позиция, скорость и масштаб */
    private boolean randomized;

    /** масштаб по горизонтали для эффекта SCALE, от -1 до 1 */
    private float scaleX;
    /**
     * Uniform scale from 0.5 to 1.0, applied about the sprite's center only when randomized.
     */
    private float scale;

    /** шаг изменения scaleX */
    private float scaleStep;
    /**
     * Sign of the starting velocityX (1, -1 or 0); a BIRD is mirrored while an impulse runs whose
     * impulseX differs from it.
     */
    private int dirSign;
    /**
     * State for the PRESS effect: pressAmount moves by pressStep between about 0.01 and 0.2, and
     * pressGrowing flips at each end.
     */
    private float pressAmount;
    private boolean pressGrowing;
    private float pressStep;
    /**
     * For SPIDER: lastPauseTime marks when it stopped at its low point, and paused means it is
     * climbing back with animated frames.
     */
    private long lastPauseTime;
    private boolean paused;
    /**
     * Set only by the touch constructor; the scene constructor leaves it at 0.
     */
    private long createTime;

    /** число, при выпадении которого спрайт случайно меняет направление */
    private int trigger;
    /**
     * Once the FIREWORK branch sets it, draw no longer paints the plain frame.
     */
    private boolean fireworkDrawn;
    /**
     * Number of trail copies for FIREWORK, starting at 1 and growing by one per draw up to 50.
     */
    private int fireworkCount;

    /**
     * The frameWidth and frameHeight parameters bound the random start position and the percentage
     * placement used when screenWidth is 0 or less. The fields of the same names are replaced by
     * the sheet's frame size.
     */
    public Sprite(Context context, int trigger, Bitmap bitmap, SpriteConfig config, int frameWidth, int frameHeight, int screenWidth, int screenHeight) {
        scaleX = 1;
        linePaint = new Paint();
        linePaint.setColor(0xff000000);
        linePaint.setStrokeWidth(2);

        paint = new Paint();

        this.screenWidth = screenWidth;
        this.screenHeight = frameHeight;
        this.directions = new int[] {-1, 1};
        this.trigger = trigger;

        this.random = new Random();
        scale = 1;
        // Random swing speed from 0.3 to 0.7 degrees per draw, used only by PUMPKIN.
        rotateSpeed = (3 + random.nextInt(5)) / (float)10;

        this.config = config;

        if (config.getType().equals(SpriteType.SPIDER)) {
            // Writes a descent speed of 5 to 8 into the config object itself, so anything else
            // reading that config sees the new value.
            config.setVelocityY(5 + random.nextInt(4));
        }

        if (config.getPosition() != null) {
            this.randomized = false;

            // Copies the point so later moves don't change the config's Point.
            this.position = new Point(config.getPosition().x, config.getPosition().y);

            this.velocityY = config.getVelocityY();
            this.velocityX = config.getVelocityX();
            this.frameDelay = config.getDuration();
        } else {
            if (config.getType().equals(SpriteType.CLOUD) || config.getType().equals(SpriteType.BIRD)) {
                // CLOUD and BIRD start in the top quarter of the given height; other types start
                // anywhere inside it.
                this.position = new Point(random.nextInt(frameWidth), random.nextInt(frameHeight / 4));
            } else {
                this.position = new Point(random.nextInt(frameWidth), random.nextInt(frameHeight));
            }

            if (config.isRandomStart()) {
                this.randomized = true;
                // Scale of 0.5 to 1.0 in steps of 0.1.
                this.scale = (float)(5 + random.nextInt(6)) / 10;
                if (config.getType().equals(SpriteType.RAIN)) {
                    this.velocityY = config.getVelocityY();
                    this.velocityX = config.getVelocityX();
                } else {
                    // Speeds are multiplied by a factor in [1, 2) and truncated; for example,
                    // config velocityY 3 with factor 1.6 gives 4.8, which becomes 4.
                    this.velocityY = (int) (config.getVelocityY() * (1 + random.nextDouble()));
                    this.velocityX = (int) (config.getVelocityX() * (1 + random.nextDouble()));
                }
                // Faster sprites get a shorter frame delay: a duration of 1000 with velocities 4
                // and 2 gives 1000 - 60 = 940 ms.
                this.frameDelay = config.getDuration() - (this.velocityY + this.velocityX) * 10;
            } else {
                this.randomized = false;
                // velocityX and velocityY are still 0 at this point, so this delay equals the
                // config duration.
                this.frameDelay = config.getDuration() - (this.velocityY + this.velocityX) * 10;
                if (config.getType().equals(SpriteType.FISH) || config.getType().equals(SpriteType.BIRD)) {
                    this.velocityY = config.getVelocityY();
                    // FISH and BIRD get 0 to 2 extra pixels of speed away from zero, keeping the
                    // sign; a zero speed stays zero.
                    if (this.velocityY > 0) {
                        this.velocityY += random.nextInt(3);
                    } else if (this.velocityY < 0) {
                        this.velocityY -= random.nextInt(3);
                    }
                    this.velocityX = config.getVelocityX();
                    if (this.velocityX > 0) {
                        this.velocityX += random.nextInt(3);
                    } else if (this.velocityX < 0) {
                        this.velocityX -= random.nextInt(3);
                    }
                } else {
                    this.velocityY = config.getVelocityY();
                    this.velocityX = config.getVelocityX();
                }
            }
        }

        // The SCALE step is proportional to vertical speed: velocityY 5 gives -0.05 per draw, and
        // velocityY 0 gives no change, so scaleX stays at 1.
        this.scaleStep = -0.01f * this.velocityY;

        if (this.velocityX > 0) {
            this.dirSign = 1;
        } else if (velocityX < 0) {
            this.dirSign = -1;
        } else {
            this.dirSign = 0;
        }

        // rotateDir starts at -1 or 1 at random, so pendulum swing and rotation may begin in
        // either direction.
        this.rotateDir = directions[random.nextInt(2)];
        this.pressAmount = 0;
        this.pressGrowing = true;
        // Press step of 0.02, 0.12 or 0.22.
        this.pressStep = 0.02f + random.nextInt(3) / 10f;
        this.frameIndex = 0;
        // Only ROTATE and PENDULUM are read here; SCALE, PRESS and FIREWORK act later, in draw.
        for (Effect effect : (ArrayList<Effect>) config.getEffects()) {
            if (effect != null) {
                if (effect.equals(Effect.ROTATE)) {
                    this.rotates = true;
                    continue;
                }
                if (effect.equals(Effect.PENDULUM)) {
                    this.pendulum = true;
                }
            }
        }
        this.fireworkCount = 1;

        // The sheet is read as a single row of columns frames.
        this.frameCount = config.getColumns();

        srcRect = new Rect(0, 0, 0, 0);

        this.bitmap = bitmap;

        this.frameHeight = bitmap.getHeight();
        // Frame width is the sheet width over the column count, rounded half up; a 500-pixel sheet
        // with 3 columns gives 166.67, which becomes 167.
        this.frameWidth = roundScaled(bitmap.getWidth() / (double)frameCount);

        srcRect = new Rect(0, 0, this.frameWidth, this.frameHeight);

        // корректировка фиксированной стартовой позиции
        if (config.getPosition() != null) {

            // позиция задана в процентах от размеров экрана
            if (screenWidth > 0) {
                // Config x and y are percentages of the screen, measured from its center to the
                // frame's center. On a 1080-wide screen with a 200-wide frame, x = 10 gives 108 +
                // 540 - 100 = 548. The y value is further raised by half the difference between
                // the screen height and the passed frameHeight.
                this.position = new Point(
                        screenWidth * this.position.x / 100 + screenWidth / 2                 - this.frameWidth / 2,
                        screenHeight * this.position.y / 100 + screenHeight / 2  - this.frameHeight / 2 - (screenHeight - frameHeight) / 2);

                // смещение к краю по суффиксу имени спрайта
            } else {
                // _left and _top shift the sprite half a frame right or down, while _right and
                // _bottom shift it left or up. Only the first match in that order applies.
                int deltaX = 0;
                int deltaY = 0;
                if (config.getName().contains("_left")) {
                    deltaX = this.frameWidth / 2;
                } else if (config.getName().contains("_right")) {
                    deltaX = -this.frameWidth / 2;
                } else if (config.getName().contains("_top")) {
                    deltaY = this.frameHeight / 2;
                } else if (config.getName().contains("_bottom")) {
                    deltaY = -this.frameHeight / 2;
                }

                // Same center-relative percentage formula, measured against the passed frameWidth
                // and frameHeight instead of the screen.
                this.position = new Point(
                        frameWidth * this.position.x / 100 + frameWidth / 2                 - this.frameWidth / 2 + deltaX,
                        frameHeight * this.position.y / 100 + frameHeight / 2  - this.frameHeight / 2 + deltaY);
            }
        }
    }

    /**
     * Конструктор для эффектов: фейерверк, взрыв
     * @param context - контекст
     * @param bitmap - битмап
     * @param config - конфиг
     * @param screenWidth - ширина экрана
     * @param screenHeight - высота экрана
     * @param frameInterval - интервал смены кадров
     * @param listenerX - координата точки приложения эффекта
     * @param listenerY - координата точки приложения эффекта
     * @param xtouch - координата касания
     * @param ytouch - координата касания
     */
    public Sprite(Context context, Bitmap bitmap, SpriteConfig config,
                  int screenWidth, int screenHeight, float frameInterval,
                  int listenerX, int listenerY, int xtouch, int ytouch) {

        this.config = config;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.random = new Random();
        this.directions = new int[]{-1, 1};
        this.randomized = false;
        frameWidth = 0;
        frameHeight = 0;
        lastFrameTime = 0;
        paint = new Paint();
        frameIndex = 0;
        frameCount = config.getColumns();

        srcRect = new Rect(0, 0, 0, 0);
        this.bitmap = bitmap;
        frameHeight = this.bitmap.getHeight();
        this.frameWidth = roundScaled(this.bitmap.getWidth() / (double)frameCount);
        srcRect = new Rect(0, 0, this.frameWidth, this.frameHeight);

        // Launch velocity is the vector from the touch point to the listener point, in pixels per
        // draw; listener (500, 800) and touch (480, 820) give velocityX 20 and velocityY -20.
        this.velocityX = listenerX - xtouch;
        this.velocityY = listenerY - ytouch;

        // если скорость равна нулю — генерим
        if (this.velocityX == 0) {
            // A zero component is replaced by a random value with a random sign, sized from the
            // screen height. A frameInterval below 6 widens the horizontal range; otherwise the
            // vertical range is widened. With a height of 1500, screenHeight/300 is 5, giving 5 to
            // 9, and screenHeight/100 is 15, giving 0 to 14. The height must be at least 300,
            // because nextInt rejects a bound of 0.
            if (frameInterval < 6) {
                this.velocityX = (screenHeight/300 + random.nextInt(screenHeight/300)) * directions[random.nextInt(2)];
            } else {
                this.velocityX = random.nextInt(screenHeight/100) * directions[random.nextInt(2)];
            }
        }
        // если скорость равна нулю — генерим
        if (this.velocityY == 0) {
            if (frameInterval < 6) {
                this.velocityY = random.nextInt(screenHeight/100) * directions[random.nextInt(2)];
            } else {
                this.velocityY = (screenHeight/300 + random.nextInt(screenHeight/300)) * directions[random.nextInt(2)];
            }
        }

        this.rotateDir = directions[random.nextInt(2)];

        for (Effect effect : (ArrayList<Effect>) config.getEffects()) {
            if (effect != null) {
                if (effect.equals(Effect.ROTATE)) {
                    this.rotates = true;
                    continue;
                }
                if (effect.equals(Effect.PENDULUM)) {
                    this.pendulum = true;
                }
            }
        }

        // задаем координаты точки касания
        this.position = new Point(xtouch, ytouch);

        // Wall-clock creation time, exposed by getCreateTime.
        this.createTime = System.currentTimeMillis();
        this.fireworkCount = 1;
    }

    /**
     * округление до ближайшего целого.
     * @param value результат деления в виде double
     * @return округленное значение
     */
    private int roundScaled(double value) {
        // Truncates toward zero, then adds one when the fraction is at least 0.5, so 2.5 gives 3
        // and 2.49 gives 2. Negative values are only truncated, because their fraction is never at
        // least 0.5.
        int rounded = (int) value;
        if (!(value - rounded < 0.5)) {
            rounded++;
        }
        return rounded;
    }

    /** вычисляет угол между осью Y и линией перемещения */
    private int getHeading() {
        int rotateDegrees;

        //в случае импульса, смена вектора происходит очень быстро, поэтому
        //считаем угол основываясь на пока оставшемся количестве фреймов
        if (impulseFrames > 0) {
            // During an impulse, the heading follows the impulse vector alone; scaling both parts
            // by the same positive impulseFrames leaves the angle unchanged.
            rotateDegrees = (int) Math.toDegrees(Math.atan2(impulseY * impulseFrames, impulseX * impulseFrames));
        } else {
            rotateDegrees = (int) Math.toDegrees(Math.atan2(velocityY, velocityX));
        }

        // atan2 measures from the +X axis with Y pointing down the screen, and adding 90 makes 0
        // mean straight up: velocity (0, -5) gives -90 + 90 = 0, and (5, 0) gives 90.
        rotateDegrees = rotateDegrees + 90;
        // Negative sums wrap into 0..359; for example, moving up-left at (-5, -5) gives -135 + 90
        // = -45, returned as 315.
        if (rotateDegrees < 0) {
            return rotateDegrees + 360;
        }
        return rotateDegrees;
    }

    /** двигает спрайт, обрабатывает границы экрана и рисует кадр со всеми эффектами */
    public void draw(Canvas canvas, int screenExtraWidth) {
        // обнаружение границ экрана для блока эффектов
        // отскок от низа для летучей мыши
        if (config.getType().equals(SpriteType.BAT) && position.y > screenHeight / 2 && this.velocityY > 0) {
            // A descending BAT reverses once it passes half of screenHeight.
            this.velocityY *= -1;
        }

        // бабочки тоже часто пытаются влезть за нижнюю границу
        if (position.y > screenHeight && this.velocityY > 0) {
            // Below the bottom while moving down, BUTTERFLY and BAT bounce. Every other type moves
            // to a random x and to a y between half a screen height and one and a half screen
            // heights above the top.
            if (config.getType().equals(SpriteType.BUTTERFLY)) {
                this.velocityY *= -1;
            }

            // отскок от дна для BAT
            else if (config.getType().equals(SpriteType.BAT)) {
                this.velocityY *= -1;

            } else {
                // возврат на вершину для всех, кроме бабочки и BAT
                setY(-random.nextInt(screenHeight) - screenHeight / 2);
                setX(random.nextInt(screenWidth));
            }

            // отскок от вершины для бабочек
        } else if (position.y < -frameHeight && this.velocityY < 0) {
            // Above the top by more than a frame while moving up, BUTTERFLY and BAT bounce and
            // other types restart at the bottom edge. SPIDER instead descends again at 5 to 8 and
            // leaves the paused state; setPaused(false) does not touch the velocity.
            if (config.getType().equals(SpriteType.BUTTERFLY)) {
                this.velocityY *= -1;

            } else if (config.getType().equals(SpriteType.BAT)) {
                // отскок от вершины для BAT
                this.velocityY *= -1;

            } else if (config.getType().equals(SpriteType.SPIDER)) {
                // прекращение паузы откуда-то с верха для SPIDER
                this.velocityY = 5 + random.nextInt(4);
                setPaused(false);

            } else {
                // возврат на дно для всех, кроме бабочки, BAT и SPIDER
                setY(screenHeight);
                setX(random.nextInt(screenWidth));
            }
        }

        // Off the right edge while moving right, each type has its own respawn. By default the
        // sprite goes one frame left of the screen and, if randomized, to a new random height.
        if (position.x > screenWidth && velocityX > 0) {
            if (config.getType().equals(SpriteType.BUTTERFLY)) {
                this.velocityX *= -1;

            } else if (config.getType().equals(SpriteType.BIRD)) {
                setX(-random.nextInt(screenWidth));

            } else if (config.getType().equals(SpriteType.RAIN)) {
                // Drops restart with x from -screenWidth/2 to screenWidth/2, so drops drifting
                // right still cover the left part of the screen.
                setY(-random.nextInt(screenHeight) - frameHeight);
                setX(-(screenWidth / 2) + random.nextInt(screenWidth));

            } else if (config.getType().equals(SpriteType.SNOWFALL)) {
                setY(-random.nextInt(screenHeight) - screenHeight / 2);
                setX(random.nextInt(screenWidth));

            } else if (config.getType().equals(SpriteType.BAT)) {
                setX(-frameWidth);
                setY(random.nextInt(screenHeight / 2));

            } else {
                setX(-frameWidth);
                if (this.isRandomized()) {
                    setY(random.nextInt(screenHeight));
                }
            }

        } else if (position.x < -frameWidth && velocityX < 0) {
            // Off the left edge while moving left, the sprite respawns at screenWidth -
            // screenExtraWidth, which the draw offset turns into the right screen edge.
            if (config.getType().equals(SpriteType.BUTTERFLY)) {
                this.velocityX *= -1;

            } else if (config.getType().equals(SpriteType.BIRD)) {
                setX(screenWidth - screenExtraWidth);

            } else if (config.getType().equals(SpriteType.BAT)) {
                setX(screenWidth - screenExtraWidth);
                setY(random.nextInt(screenHeight / 2));

            } else {
                setX(screenWidth - screenExtraWidth);
                if (this.isRandomized()) {
                    setY(random.nextInt(screenHeight));
                }
            }
        }

        long now = System.currentTimeMillis();

        // смена кадров паука — только при подъеме
        if (this.config.getType().equals(SpriteType.SPIDER)) {
            // A SPIDER changes frames only while paused, which happens when it climbs back up; on
            // the way down it keeps its current frame.
            if (this.paused) {
                if (now > this.lastFrameTime + this.frameDelay) {
                    lastFrameTime = now;
                    frameIndex++;
                    if (frameIndex >= frameCount) {
                        frameIndex = 0;
                    }
                }
            }
        } else {
            // The frame advances once more than frameDelay ms have passed and wraps after the last
            // column. With frameDelay 100 and draws every 16 ms, it changes about every seventh
            // draw; a delay of 0 or less advances on every draw.
            if (now > lastFrameTime + this.frameDelay) {
                lastFrameTime = now;
                frameIndex++;
                if (frameIndex >= frameCount) {
                    frameIndex = 0;
                }
            }
        }

        // Selects a column in the one-row sheet: frame 2 of 167-pixel frames copies x 334 to 501.
        srcRect.left = frameIndex * this.frameWidth;
        srcRect.right = srcRect.left + this.frameWidth;

        // The impulse is applied before the regular velocity. A draw that finds impulseFrames at 0
        // clears both impulse components.
        if (impulseFrames > 0) {
            position.x = position.x + (impulseX * impulseFrames);
            position.y = position.y + (impulseY * impulseFrames);
            impulseFrames--;

        } else if (impulseFrames == 0) {
            impulseX = 0;
            impulseY = 0;
        }

        position.x = position.x + this.velocityX;
        position.y = position.y + this.velocityY;


        // раскачивание маятника: ±10° у тыквы, ±30° у остальных
        if (pendulum) {
            if (config.getType().equals(SpriteType.PUMPKIN)) {
                if (angle >= 10) {
                    rotateDir = -1;
                } else if (angle <= -10) {
                    rotateDir = 1;
                }

            } else {
                if (angle >= 30) {
                    rotateDir = -1;
                } else if (angle <= -30) {
                    rotateDir = 1;
                }
            }
        }
        // сброс угла после полного оборота
        if (rotates && (angle >= 360 || angle <= -360)) {
            angle = 0;
        }

        // случайные изменения направления
        if (this.config.getType().equals(SpriteType.BUTTERFLY)) {
            randomizeVelocity();
        } else if (this.config.getType().equals(SpriteType.FISH)) {
            tickFish();
        } else if (this.config.getType().equals(SpriteType.BUBBLE)) {
            jitterXOften();
        } else if (this.config.getType().equals(SpriteType.FIREFLY) || this.config.getType().equals(SpriteType.FLOWER) || this.config.getType().equals(SpriteType.HEART) || this.config.getType().equals(SpriteType.LEAF) || this.config.getType().equals(SpriteType.SNOW) || this.config.getType().equals(SpriteType.STAR)) {
            jitterX();
        }

        // Destination at full frame size; screenExtraWidth shifts every drawn x, while position
        // stays in unshifted coordinates.
        Rect dst = new Rect(position.x + screenExtraWidth, position.y,
                position.x + screenExtraWidth + frameWidth,
                position.y + frameHeight);

        // Every scale and rotation below pivots on the sprite and is undone by the restore at the
        // end, so other sprites on the same canvas are unaffected.
        canvas.save();
        if (this.randomized) {
            // Scaling about the center keeps a smaller sprite centered on the same point.
            canvas.scale(
                    scale, scale,
                    this.position.x + screenExtraWidth + (frameWidth / 2),
                    this.position.y + (frameHeight / 2));
        }
        if (this.pendulum || this.rotates) {
            // PUMPKIN swings about its bottom center at its own rotateSpeed; other types turn 0.2
            // degrees per draw about their center.
            if (config.getType().equals(SpriteType.PUMPKIN)) {
                angle += rotateDir * rotateSpeed;
                canvas.rotate(
                        angle,
                        this.position.x + screenExtraWidth + (frameWidth / 2),
                        this.position.y + frameHeight);
            } else {
                angle += rotateDir * 0.2f;
                canvas.rotate(angle,
                        this.position.x + screenExtraWidth + (frameWidth / 2),
                        this.position.y + (frameHeight / 2));
            }
        }
        if (this.config.getType().equals(SpriteType.BUTTERFLY)) {
            // BUTTERFLY is turned by its heading, which is 0 when moving straight up.
            canvas.rotate(getHeading(),
                    position.x + screenExtraWidth + (frameWidth / 2),
                    position.y + (frameHeight / 2));

        } else if (this.config.getType().equals(SpriteType.BIRD)) {
            // Mirrored only while an impulse runs whose impulseX is not equal to dirSign; with
            // dirSign 1, any other impulseX, including 0, flips it.
            if (this.impulseFrames > 0) {
                if (this.impulseX != this.dirSign) {
                    canvas.scale(
                            -1, 1,
                            position.x + screenExtraWidth + (frameWidth / 2),
                            position.y + (frameHeight / 2));
                }
            }
        } else if (config.getType().equals(SpriteType.RAIN)) {
            // A drop falling straight down has heading 180, so it is drawn unrotated.
            canvas.rotate(getHeading() - 180,
                    position.x + screenExtraWidth + (frameWidth / 2),
                    position.y + (frameHeight / 2));

        } else if (config.getType().equals(SpriteType.METEOR)) {
            canvas.rotate(getHeading(),
                    position.x + screenExtraWidth + (frameWidth / 2),
                    position.y + (frameHeight / 2));

        } else if (config.getType().equals(SpriteType.LEAF)) {
            // листья не поворачиваются по направлению движения

        } else if (this.config.getType().equals(SpriteType.BAT)) {
            // The vertical flip runs first, so the heading below already uses the new velocityY.
            randomFlipY();
            canvas.rotate(getHeading(),
                    position.x + screenExtraWidth + (frameWidth/2),
                    position.y + (frameHeight/2));

        } else if (this.config.getType().equals(SpriteType.FISH)) {
            // лицом вправо
            if (this.velocityX > 0) {
                // хвостом вправо
                if (this.impulseX < 0) {
                    // Moving right with a leftward impulse, the fish is mirrored and then rotated
                    // by the heading, minus 180 when impulseY is positive.
                    canvas.scale(-1, 1, position.x + screenExtraWidth + (frameWidth / 2),
                            position.y + (frameHeight / 2));
                    // вверх
                    if (this.impulseY > 0) {
                        canvas.rotate(getHeading() - 180,
                                position.x + screenExtraWidth + (frameWidth/2),
                                position.y + (frameHeight/2));
                        // вниз
                    } else {
                        canvas.rotate(getHeading(),
                                position.x + screenExtraWidth + (frameWidth/2),
                                position.y + (frameHeight/2));
                    }
                    // головой вправо
                } else {
                    // Moving right otherwise, it is rotated by heading minus 90, which is 0 for
                    // pure rightward motion.
                    canvas.rotate(getHeading() - 90,
                            position.x + screenExtraWidth + (frameWidth/2),
                            position.y + (frameHeight/2));
                }

            } else if (this.velocityX < 0) {
                // хвостом вправо
                if (this.impulseX > 0) {
                    // Moving left with a rightward impulse, it is rotated by heading minus 90.
                    canvas.rotate(getHeading() - 90,
                            position.x + screenExtraWidth + (frameWidth/2),
                            position.y + (frameHeight/2));

                    // хвостом влево
                } else {
                    // Moving left otherwise, it is mirrored with no rotation; a fish with
                    // velocityX 0 gets neither transform.
                    canvas.scale(-1, 1, position.x + screenExtraWidth + (frameWidth / 2),
                            position.y + (frameHeight / 2));
                }
            }
        }

        // применение эффекта
        for (Effect effect : (ArrayList<Effect>) this.config.getEffects()) {
            // SCALE squeezes the frame horizontally by scaleX, which sweeps between 1 and -1, so
            // the image narrows, mirrors and widens again. The value applied is the one before
            // this draw's step.
            if (effect.equals(Effect.SCALE)) {
                canvas.scale(
                        this.scaleX,
                        1,
                        this.position.x + screenExtraWidth + (frameWidth / 2),
                        this.position.y + (frameHeight / 2));

                // запускаем переключение знаков шага
                if (this.scaleX >= 1) {
                    // The step's sign flips at each bound; with a step of 0.05 starting at 1,
                    // scaleX reaches about -1 after 40 draws.
                    this.scaleStep = -Math.abs(this.scaleStep);
                } else if (this.scaleX <= -1) {
                    this.scaleStep = Math.abs(this.scaleStep);
                }
                this.scaleX += this.scaleStep;


            } else if (effect.equals(Effect.PRESS)) {
                // Width is 1 minus pressAmount and height is 0.8 plus it, so at 0 the frame is 1
                // by 0.8, at 0.1 it is 0.9 by 0.9, and at 0.2 it is 0.8 by 1.
                canvas.scale(
                        1 - this.pressAmount,
                        0.8f + this.pressAmount,
                        this.position.x + screenExtraWidth + (frameWidth / 2),
                        this.position.y + (frameHeight / 2));

                // запускаем переключение знаков шага
                if (this.pressGrowing) {
                    // The amount climbs until it exceeds 0.19 and falls until it drops below 0.01.
                    // With a step of 0.12 it goes 0, 0.12, 0.24, 0.12, about 0, so larger steps
                    // pass those bounds.
                    this.pressAmount += this.pressStep;
                    if (this.pressAmount > 0.19f) {
                        this.pressGrowing = false;
                    }
                } else {
                    this.pressAmount -= this.pressStep;
                    if (this.pressAmount < 0.01f) {
                        this.pressGrowing = true;
                    }
                }

            } else if (effect.equals(Effect.FIREWORK)) {
                int pixelOffsetStep;

                // Draws fireworkCount - 1 trail copies for i from fireworkCount down to 2, each
                // offset by 1.3 times velocity times i. With a count of 10, i = 10 is drawn at
                // alpha 250, scale 1 and offset 13 * velocity, and i = 2 at alpha 50, scale 0.2
                // and offset 2.6 * velocity. The first draw, with a count of 1, paints nothing
                // here.
                for (int i = fireworkCount; i > 1; i--) {
                    pixelOffsetStep = i;

                    // прозрачность i-того экземпляра фейерверка
                    paint.setAlpha(255 / fireworkCount * i);

                    // переписываем прямоугольник
                    dst = new Rect(
                            position.x + screenExtraWidth + (int) (velocityX * pixelOffsetStep * 1.3f),
                            position.y + (int) (velocityY * pixelOffsetStep * 1.3f),

                            position.x + screenExtraWidth + frameWidth + (int) (velocityX * pixelOffsetStep * 1.3f),
                            position.y + frameHeight + (int) (velocityY * pixelOffsetStep * 1.3f));

                    // уменьшаем i-й фейерверк
                    canvas.scale((float) i / fireworkCount, (float) i / fireworkCount,
                            position.x + screenExtraWidth + velocityX * pixelOffsetStep + (frameWidth / 2),
                            position.y + velocityY * pixelOffsetStep+ (frameHeight / 2));

                    canvas.drawBitmap(this.bitmap, srcRect, dst, paint);
                }

                // The trail grows by one copy per draw and stops at 50 copies.
                if (fireworkCount < 50) {
                    fireworkCount++;
                }

                fireworkDrawn = true;
            }
        }
        // The thread is a black 2-pixel line from the top of the canvas down to the sprite's
        // mid-height, at 60% of its width, drawn under the same transforms as the frame.
        if (this.config.getType().equals(SpriteType.SPIDER)) {
            canvas.drawLine(
                    getX() + screenExtraWidth + frameWidth * 0.6f,
                    0,
                    getX() + screenExtraWidth + frameWidth * 0.6f,
                    getY() + frameHeight / 2,
                    this.linePaint);

            // cчитаем паузу
            if (position.y > screenHeight * 0.35f) {
                // Below 35% of screenHeight the spider stops, and lastPauseTime is stamped only on
                // the draw where it was still moving, so it records when the stop began.
                if (velocityY != 0) {
                    lastPauseTime = System.currentTimeMillis();
                }

                velocityY = 0;

                // A spider that is already paused climbs at once; otherwise it waits until the
                // stop is more than 3000 ms old, then pauses and climbs at 5 to 8 per draw.
                if (paused) {
                    velocityY = -(5 + random.nextInt(4));
                } else if (lastPauseTime < (System.currentTimeMillis() - 3000)) {
                    this.setPaused(true);
                    velocityY = -(5 + random.nextInt(4));
                }
            }
        }

        // если фейерверк не рисовался, рисуем обычный кадр
        if (!fireworkDrawn) {
            // The plain frame uses no Paint, so alpha set for fireworks does not apply to it.
            canvas.drawBitmap(bitmap, srcRect, dst, null);
        }

        canvas.restore();
    }

    /** меняет вектор движения у некоторых спрайтов случайно  */
    private void jitterX() {
        // With a trigger from 0 to 49, a randomized sprite hits on 1 draw in 50, and the random
        // sign then flips velocityX half the time, so it reverses on about 1 draw in 100.
        if (this.randomized) {
            if (this.random.nextInt(50) == this.trigger) {
                velocityX *= directions[random.nextInt(2)];
            }
        }
    }

    /** меняет вектор движения у некоторых спрайтов случайно чаще  */
    private void jitterXOften() {
        // Same as jitterX with a bound of 10: a trigger from 0 to 9 reverses on about 1 draw in
        // 20, and larger triggers never match.
        if (this.randomized) {
            if (this.random.nextInt(10) == this.trigger) {
                velocityX *= directions[random.nextInt(2)];
            }
        }
    }

    /** у некоторых спрайтов случайно меняет вектор движения вверх-вниз */
    private void randomFlipY() {
        // Applies whether or not the sprite is randomized; with a trigger from 0 to 14, velocityY
        // reverses on about 1 draw in 30.
        if (this.random.nextInt(15) == this.trigger) {
            velocityY *= directions[random.nextInt(2)];
        }
    }

    /** для BUTTERFLY — случайно меняет направление полета */
    private void randomizeVelocity() {
        // On a hit, velocityX becomes -1, 0 or +1 times the config speed. A zero x forces
        // velocityY to plus or minus the config speed; otherwise velocityY also becomes -1, 0 or
        // +1 times it.
        if (this.random.nextInt(15) == this.trigger) {
            this.velocityX = this.config.getVelocityX() * (this.random.nextInt(3) - 1);
            if (this.velocityX == 0) {
                this.velocityY = this.config.getVelocityY() * directions[random.nextInt(2)];
            } else {
                this.velocityY = this.config.getVelocityY() * (this.random.nextInt(3) - 1);
            }
        }
    }

    private void tickFish() {
        this.random.nextInt(15);
    }

    public int getY() {
        return this.position.y;
    }

    public int getX() {
        return this.position.x;
    }

    public void setY(int y) {
        this.position.y = y;
    }

    public void setX(int x) {
        this.position.x = x;
    }

    public int getFrameWidth() {
        return this.frameWidth;
    }

    public int getFrameHeight() {
        return this.frameHeight;
    }

    public void setImpulseY(int impulseY) {
        this.impulseY = impulseY;
    }

    public void setImpulseX(int impulseX) {
        this.impulseX = impulseX;
    }

    /**
     * A draw that finds impulseFrames at 0 clears both impulse components, so set the frames
     * together with impulseX and impulseY before the next draw.
     */
    public void setImpulseFrames(int impulseFrames) {
        this.impulseFrames = impulseFrames;
    }

    /**
     * Pausing also sets an upward velocity of 5 to 8; unpausing leaves velocityY unchanged.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            this.velocityY = -(5 + random.nextInt(4));

        }
    }

    public int getVelocityX() {
        return this.velocityX;
    }

    public int getVelocityY() {
        return this.velocityY;
    }

    public boolean isRandomized() {
        return this.randomized;
    }

    public SpriteType getType() {
        return this.config.getType();
    }

    public int getTrigger() {
        return this.trigger;
    }

    public long getCreateTime() {
        return this.createTime;
    }
}
