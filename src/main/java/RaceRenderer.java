/*
 * Draws a split-screen racing view and its overlays with the MIDP Graphics API on a 240x320
 * screen. drawFrame runs once per frame: for the upper pane (racers[0]) and the lower pane
 * (racers[playerIndex]) it picks either a dashboard picture or a pseudo-3D road view, then lays
 * drawHud over both. drawPerspective projects 20 road rows and the cars into the shared static
 * arrays and fields, and drawRoad and drawScenery then read them back, so those three must run in
 * that order. drawScene runs the same kind of projection full-screen, through drawTrack, for the
 * demoRacers on the demo track data. drawSoftKeys and drawTopBar paint teal bars with centred font
 * frames.
 */
import javax.microedition.lcdui.Graphics;

/**
 * All members are static, so there is one set of projection buffers and scratch fields; each draw
 * call overwrites what the previous call left in them.
 */
public final class RaceRenderer {
    /**
     * Source of the racers and demoRacers that most drawing methods read; setGameState must run
     * before any of those draw calls, since they dereference it directly.
     */
    public static GameData gameState;

    /* projected road edges and heights per visible segment, scaled by 1000 */
    public static int[] roadLeft = new int[20];
    /**
     * Row i holds the road at seg = i - 1, for seg from -1 to 18, so index 0 is the row just
     * behind the camera row. Values are x in a 176-wide, 208-high projection space times 1000;
     * readers divide by 1000, then scale by 240/176 for x or 320/208 for y to reach screen pixels.
     */
    public static int[] roadRight = new int[20];
    /**
     * Values never rise with the row index, because depth never decreases along the projection
     * loop, so row 0 sits lowest on screen; drawTrack relies on this to stop once a row falls
     * below the screen.
     */
    public static int[] roadY = new int[20];

    /* projected car positions, scaled by 1000 */
    public static int[] carX = new int[10];
    /**
     * One slot per racer index 0..9, already in 240x320 screen space times 1000, unlike the road
     * arrays. A slot keeps its last value until that car is projected again, and the car-drawing
     * loops skip a car whose slot is 0 in both arrays.
     */
    public static int[] carY = new int[10];

    /* grass colours near the camera and at distance */
    private static int grassNearLightR = 171;
    /**
     * Overwritten on every drawPerspective call according to themeIndex; these starting values
     * equal its default set (themeIndex not 0 or 1). drawRoad reads them, while drawTrack keeps
     * its own local copies.
     */
    private static int grassNearLightG = 210;
    private static int grassNearLightB = 30;
    private static int grassNearDarkR = 130;
    private static int grassNearDarkG = 163;
    private static int grassNearDarkB = 2;
    private static int grassFarLightR = 171;
    private static int grassFarLightG = 210;
    private static int grassFarLightB = 30;
    private static int grassFarDarkR = 159;
    private static int grassFarDarkG = 196;
    private static int grassFarDarkB = 2;

    /* road colours near the camera and at distance */
    private static int roadNearLightR = 102;
    /**
     * Never reassigned anywhere in the class, so drawRoad's road stripes keep these greys whatever
     * themeIndex is; the near dark values blend toward the far dark ones over the first ten rows.
     */
    private static int roadNearLightG = 102;
    private static int roadNearLightB = 102;
    private static int roadNearDarkR = 66;
    private static int roadNearDarkG = 69;
    private static int roadNearDarkB = 64;
    private static int roadFarLightR = 102;
    private static int roadFarLightG = 102;
    private static int roadFarLightB = 102;
    private static int roadFarDarkR = 91;
    private static int roadFarDarkG = 94;
    private static int roadFarDarkB = 87;

    /* camera position on the track */
    private static int trackPos = 0;
    /**
     * trackPos is the camera's track position in subsegments (segment * 25 + subsegment), and
     * trackFraction the part within the subsegment, in the units the HUD's distance sums use,
     * where one subsegment counts 5000. drawPerspective sets both before drawRoad and drawScenery
     * read them.
     */
    private static int trackFraction = 0;

    /* screen coordinates of the segment being drawn */
    private static int nearLeft;
    /**
     * Scratch values for one row, recomputed by drawRoad and drawScenery before each use: near is
     * row seg, lower on screen, and far is row seg + 1, both in screen pixels.
     */
    private static int nearRight;
    private static int farLeft;
    private static int farRight;
    private static int nearY;
    private static int farY;

    /**
     * Stores the state object read by the frame and scene drawing methods; nothing is drawn here.
     */
    public static void setGameState(GameData state) {
        gameState = state;
    }

    /**
     * Full-screen view of the demoRacers on the demo track; unlike drawFrame it draws no HUD.
     */
    public static void drawScene(Graphics g) {
        drawTrack(g);
    }

    /**
     * Draws the bottom soft-key bar: a teal 84-px box at each side, each edged by an image on its
     * inner side, with label frame l centred in the left box and r in the right. Passing -1 leaves
     * a box without a label. The bar height comes from hudImages[13], so that image must already
     * be loaded.
     */
    public static void drawSoftKeys(Graphics g, int l, int r) {
        /* fill in bar */
        g.setColor(0x02, 0xb9, 0xbb);
        // The bar top is 320 minus the height of hudImages[13], so the bar sits flush with the
        // bottom of the screen.
        g.fillRect(0, 320 - GameData.hudImages[13].getHeight(), 84, GameData.hudImages[13].getHeight());
        g.drawImage(GameData.hudImages[13], 84, 320 - GameData.hudImages[13].getHeight(), 0);

        /* left soft key text */
        if (l != -1) {
            // The label is centred in the 84-px box both ways, using the height of font image 0;
            // e.g. a 40-px-wide frame lands at x (84 - 40) / 2 = 22.
            SpriteFont.drawFrame(l, 0, (84 - SpriteFont.frameWidth(l, 0)) / 2,
                    320 - GameData.hudImages[13].getHeight() + (GameData.hudImages[13].getHeight() - SpriteFont.imageHeights[0]) / 2, g);
        }

        /* fill in bar */
        g.fillRect(156, 320 - GameData.hudImages[13].getHeight(), 84, GameData.hudImages[13].getHeight());
        // hudImages[15] is drawn with its right edge at x 156, the left edge of the right-hand
        // box. The teal colour set at the top still applies to the fill just before it.
        g.drawImage(GameData.hudImages[15], 156 - GameData.hudImages[15].getWidth(), 320 - GameData.hudImages[13].getHeight(), 0);

        /* right soft key text */
        if (r != -1) {
            SpriteFont.drawFrame(r, 0, 156 + (84 - SpriteFont.frameWidth(r, 0)) / 2,
                    320 - GameData.hudImages[13].getHeight() + (GameData.hudImages[13].getHeight() - SpriteFont.imageHeights[0]) / 2, g);
        }
    }

    /**
     * Fills a teal bar across the full width at the top, as tall as hudImages[13], and centres
     * label frame n in it; -1 draws the bar alone.
     */
    public static void drawTopBar(Graphics g, int n) {
        /* fill in bar */
        g.setColor(0x02, 0xb9, 0xbb);

        g.fillRect(0, 0, 240, GameData.hudImages[13].getHeight());

        /* top soft key text */
        if (n != -1) {
            SpriteFont.drawFrame(n, 0, (240 - SpriteFont.frameWidth(n, 0)) / 2,
                    (GameData.hudImages[13].getHeight() - SpriteFont.imageHeights[0]) / 2, g);
        }
    }

    /**
     * Draws every overlay after both panes are done. The upper part (lap, place, split, events,
     * map, messages, countdown) describes racers[0]; the part after the clip switch to y 203
     * describes racers[playerIndex]. The first clip resets whatever band the pane drawing left
     * behind.
     */
    private static void drawHud(Graphics g) {
        g.setClip(0, 0, 240, 320);

        int h;
        int i;
        int j;
        int n;
        int x;
        int y;
        int xPad;
        int dotY;
        String str;

        // Lap, place and split are hidden while racers[0] is in state 2, the state in which
        // drawFrame shows drawDashboard instead of the road.
        if (gameState.racers[0].state != 2) {
            /* lap */
            xPad = GameData.panelImages[1].getWidth();
            // Frame 71 goes just right of panelImages[1], the top-left panel, and the lap text
            // follows it.
            SpriteFont.drawFrame(71, 0, xPad, 0, g);
            j = gameState.racers[0].shownLap;
            n = gameState.racers[0].totalLaps;
            // shownLap + 1 is clamped to 1..totalLaps; e.g. with 3 laps, shownLap -1 shows 1/3,
            // shownLap 1 shows 2/3 and shownLap 5 shows 3/3.
            j++;
            if (j <= 0) {
                j = 1;
            } else if (j > n) {
                j = n;
            }
            str = "" + j + "/" + n;
            SpriteFont.drawString(str, xPad + SpriteFont.frameWidth(71, 0), 0, 1, 0, g);

            /* position */
            xPad = 240 - GameData.panelImages[17].getWidth() - SpriteFont.frameWidth(72, 0) - SpriteFont.stringWidth("10", 1, 0);
            // The place block is right-aligned against the map panel, with room kept for the width
            // of "10" so a two-digit place fits.
            SpriteFont.drawFrame(72, 0, xPad, 0, g);
            // Place starts at 1 and rises by one for each of racers 1..9 ahead of racers[0]: on a
            // higher lap, or on the same lap with a larger distance, where a segment is 25
            // subsegments and a subsegment 5000 fraction units. E.g. segment 3, subsegment 0
            // against segment 2, subsegment 24, fraction 4000 gives 125000 - 120000 - 4000 = 1000,
            // so that racer is ahead. Equal distance does not count as ahead.
            j = 1;

            for (n = 1; n < 10; n++) {
                if ((gameState.racers[n].lap > gameState.racers[0].lap) ||
                        ((gameState.racers[n].lap == gameState.racers[0].lap) &&
                                (((gameState.racers[n].segment -
                                gameState.racers[0].segment) * 25 * 5000) +
                                ((gameState.racers[n].subsegment -
                                gameState.racers[0].subsegment) * 5000) +
                                (gameState.racers[n].fraction - gameState.racers[0].fraction) >
                                0))) {
                    j++;
                }
            }

            str = "" + j;
            SpriteFont.drawString(str, xPad + SpriteFont.frameWidth(72, 0), 0, 1, 0, g);

            /* time split */
            if ((gameState.racers[0].state == 1) &&
                    (gameState.racers[GameData.playerIndex].lap > -1) &&
                    (gameState.racers[0].lap > -1) &&
                    (gameState.racers[GameData.playerIndex].lap < gameState.racers[GameData.playerIndex].totalLaps) &&
                    (gameState.racers[0].lap < gameState.racers[0].totalLaps)) {

                // diff is how far racers[playerIndex] is ahead of racers[0] in fraction units,
                // with a lap worth segmentCount * 25 * 5000. The split is shown only when
                // racers[0] is in state 1 and both racers are on a lap from 0 to totalLaps - 1.
                int diff = ((gameState.racers[GameData.playerIndex].lap - gameState.racers[0].lap) *
                        GameData.segmentCount * 25 * 5000) +
                        ((gameState.racers[GameData.playerIndex].segment -
                        gameState.racers[0].segment) * 25 * 5000) +
                        ((gameState.racers[GameData.playerIndex].subsegment -
                        gameState.racers[0].subsegment) * 5000) +
                        (gameState.racers[GameData.playerIndex].fraction -
                        gameState.racers[0].fraction);

                // The gap becomes a time using the speed of whichever racer is behind: diff * 10 /
                // speed, clamped to plus or minus 599999. A zero speed takes the clamp directly
                // instead of dividing. E.g. diff 50000 with racers[0].speed 250 gives 2000.
                if (diff > 0) {
                    if (gameState.racers[0].speed == 0) {
                        i = 599999;
                    } else {
                        i = diff * 10 / gameState.racers[0].speed;
                        if (i > 599999) {
                            i = 599999;
                        }
                    }
                } else {
                    if (gameState.racers[GameData.playerIndex].speed == 0) {
                        i = -599999;
                    } else {
                        i = diff * 10 / gameState.racers[GameData.playerIndex].speed;
                        if (i < -599999) {
                            i = -599999;
                        }
                    }
                }

                str = "";
                // The sign is written first and i is made positive, so the digit fields below
                // never see a negative number.
                if (i < 0) {
                    i = -i;
                    str += "-";
                } else {
                    str += "+";
                }
                // i is read in hundredths: the last field is i % 100, the middle one (i / 100) %
                // 60 and the first i / 6000, each padded to two digits. E.g. 2000 gives
                // "+00:20:00" and 12345 gives "+02:03:45"; the 599999 clamp gives 99:59:99, which
                // keeps the first field at two digits.
                x = i % 100;
                y = i / 100;
                y = (y % 60);
                h = i / 6000;
                if (h < 10) {
                    str += "0";
                }
                str += h + ":";
                if (y < 10) {
                    str += "0";
                }
                str += y + ":";
                if (x < 10) {
                    str += "0";
                }
                str += x;

                // Centred at y 48 using the width of the finished string.
                SpriteFont.drawString(str, (240 - SpriteFont.stringWidth(str, 1, 0)) / 2, 48, 1, 0, g);
            }
        }

        /* special events */
        if (gameState.racers[0].state != 2) {
            // Frame 76 shows, blinking with flash and only while racers[0] is boosting, unless
            // racers[0]'s segment or the next one (wrapping past the last) has type 3 and some
            // gauge is at or below its threshold: 8000 for gauge 0, 6666 for the rest. In that
            // case a steady frame 75 shows instead, followed by one hudImages[14] icon for level
            // above 1, two above 3 and three above 5.
            if ((GameData.segmentTypes[GameData.currentTrack][gameState.racers[0].segment] != 3 &&
                    GameData.segmentTypes[GameData.currentTrack][(gameState.racers[0].segment + 1) % GameData.segmentCount] != 3) ||
                    ((gameState.racers[0].gauges[0] > 8000) &&
                    (gameState.racers[0].gauges[1] > 6666) &&
                    (gameState.racers[0].gauges[2] > 6666) &&
                    (gameState.racers[0].gauges[3] > 6666) &&
                    (gameState.racers[0].gauges[4] > 6666))) {
                if ((gameState.racers[0].boosting) && (GameData.flash)) {
                    SpriteFont.drawFrame(76, 0, (240 - SpriteFont.frameWidth(76, 0)) / 2, 96 - SpriteFont.imageHeights[1], g);
                }
            } else {
                SpriteFont.drawFrame(75, 0, (240 - SpriteFont.frameWidth(75, 0)) / 2, 96 - SpriteFont.imageHeights[1], g);
                if (GameData.level > 1) {
                    // The icons line up right of frame 75's centred span, each one image width
                    // plus 1 px after the last, and are vertically centred on the middle of the
                    // text that ends at y 96.
                    g.drawImage(GameData.hudImages[14], (240 + SpriteFont.frameWidth(75, 0)) / 2, 96 - SpriteFont.imageHeights[1] / 2 - GameData.hudImages[14].getHeight() / 2, 0);
                    if (GameData.level > 3) {
                        g.drawImage(GameData.hudImages[14], GameData.hudImages[14].getWidth() + 1 + (240 + SpriteFont.frameWidth(75, 0)) / 2, 96 - SpriteFont.imageHeights[1] / 2 - GameData.hudImages[14].getHeight() / 2, 0);
                        if (GameData.level > 5) {
                            g.drawImage(GameData.hudImages[14], 2 * GameData.hudImages[14].getWidth() + 2 + (240 + SpriteFont.frameWidth(75, 0)) / 2, 96 - SpriteFont.imageHeights[1] / 2 - GameData.hudImages[14].getHeight() / 2, 0);
                        }
                    }
                }
            }
        }

        /* dashboard*/
        if ((GameData.level == 2) || (GameData.showHud)) {
            // Upper readout strip, drawn when level is 2 or showHud is set: a black 10-px band at
            // y 193 holding the speed, a gauge-0 bar and the race time of racers[0].
            g.setColor(0x00000000);
            g.fillRect(0, 193, 240, 10);
            // The speed text is stepDistance divided by 22, followed by KMH.
            SpriteFont.drawString(gameState.racers[0].stepDistance / 22 + "" + "KMH", 3, 192, 1, 0, g);
            // A dark red 23x5 bar with a brighter 3-px core forms the empty track of the gauge-0
            // bar.
            g.setColor(180, 1, 1);
            g.fillRect(214, 195, 23, 5);
            g.setColor(0xff, 0x00, 0x00);
            g.fillRect(214, 196, 23, 3);

            // The fill is drawn when gauges[0] is above 8000, otherwise only on flash frames, so a
            // low value blinks. It is right-aligned at x 237: start 214 + 23 * min(24000 - g,
            // 24000) / 24000, width 23 minus that offset. E.g. g 12000 starts at 225 and is 12 px
            // wide, g 24000 fills all 23 px, and g 0 or below gives width 0; values above 24000
            // start left of 214 and run wider than 23.
            if ((gameState.racers[0].gauges[0] > 8000) || (GameData.flash)) {
                g.setColor(0xff, 0xbe, 0x00);
                g.fillRect(214 + 23 * Math.min(24000 - gameState.racers[0].gauges[0], 24000) / 24000, 195, 23 - 23 * Math.min(24000 - gameState.racers[0].gauges[0], 24000) / 24000, 5);
                g.setColor(0xff, 0xf9, 0x00);
                g.fillRect(214 + 23 * Math.min(24000 - gameState.racers[0].gauges[0], 24000) / 24000, 196, 23 - 23 * Math.min(24000 - gameState.racers[0].gauges[0], 24000) / 24000, 3);
            }

            // Frame 54 sits left of the bar, ending at x 212.
            SpriteFont.drawFrame(
                    54, 0, 212 - SpriteFont.frameWidth(54, 0), 192, g);

            /* race time */
            str = "";

            // totalTime is in hundredths and is formatted like the split but without a sign; e.g.
            // 7523 gives 01:15:23.
            x = gameState.racers[0].totalTime;
            x %= 100;
            y = gameState.racers[0].totalTime / 100;
            y %= 60;
            h = gameState.racers[0].totalTime / 6000;
            if (h < 10) {
                str += "0";
            }
            str += h + ":";
            if (y < 10) {
                str += "0";
            }
            str += y + ":";
            if (x < 10) {
                str += "0";
            }
            str += x;

            SpriteFont.drawString(str, (240 - SpriteFont.stringWidth(str, 1, 0)) / 2, 192, 1, 0, g);
        }

        /* panel top of screen*/
        if (gameState.racers[0].state != 2) {
            // Top-left panel with four status dots, at (8,9), (25,9), (8,40) and (25,40), for
            // gauges 1 to 4.
            g.drawImage(GameData.panelImages[1], 0, 0, 0);

            // Each dot has three states: one colour above 13333, another above 6666, and red at or
            // below 6666 on flash frames only, so a low gauge blinks.
            if (gameState.racers[0].gauges[1] > 13333) {
                g.setColor(0xe, 0xcc, 0x00);
                g.fillRect(8, 9, 5, 5);
            } else if (gameState.racers[0].gauges[1] > 6666) {
                g.setColor(0xff, 0xcc, 0x00);
                g.fillRect(8, 9, 5, 5);
            } else if (GameData.flash) {
                g.setColor(0xcc, 0x00, 0x00);
                g.fillRect(8, 9, 5, 5);
            }

            if (gameState.racers[0].gauges[2] > 13333) {
                g.setColor(0xe, 0xcc, 0x00);
                g.fillRect(25, 9, 5, 5);
            } else if (gameState.racers[0].gauges[2] > 6666) {
                g.setColor(0xff, 0xcc, 0x00);
                g.fillRect(25, 9, 5, 5);
            } else if (GameData.flash) {
                g.setColor(0xcc, 0x00, 0x00);
                g.fillRect(25, 9, 5, 5);
            }

            if (gameState.racers[0].gauges[3] > 13333) {
                g.setColor(0xe, 0xcc, 0x00);
                g.fillRect(8, 40, 5, 5);
            } else if (gameState.racers[0].gauges[3] > 6666) {
                g.setColor(0xff, 0xcc, 0x00);
                g.fillRect(8, 40, 5, 5);
            } else if (GameData.flash) {
                g.setColor(0xcc, 0x00, 0x00);
                g.fillRect(8, 40, 5, 5);
            }

            if (gameState.racers[0].gauges[4] > 13333) {
                g.setColor(0xe, 0xcc, 0x00);
                g.fillRect(25, 40, 5, 5);
            } else if (gameState.racers[0].gauges[4] > 6666) {
                g.setColor(0xff, 0xcc, 0x00);
                g.fillRect(25, 40, 5, 5);
            } else if (GameData.flash) {
                g.setColor(0xcc, 0x00, 0x00);
                g.fillRect(25, 40, 5, 5);
            }

            /* track map */
            g.drawImage(GameData.panelImages[17], 240 - GameData.panelImages[17].getWidth(), 0, 0);
            g.drawImage(GameData.trackImages[GameData.currentTrack], 240 - GameData.trackImages[GameData.currentTrack].getWidth() / 2, 0, 0);
            // Racers 1..9 are plotted first, racers[playerIndex] in yellow and the rest in blue,
            // then racers[0] last in red so its dot lies on top. A racer is no longer plotted once
            // finishTicks reaches 36.
            for (n = 1; n < 10; n++) {
                if (gameState.racers[n].finishTicks < 36) {
                    // Dot x is interpolated between the map points of the racer's segment and the
                    // next one (wrapping past the last) by subsegment / 25, multiplying before
                    // dividing; e.g. trackX 10 and 20 with subsegment 5 give 10 + 5 * 10 / 25 =
                    // 12. The 3x3 dot is centred on that point, offset by the left edge of
                    // panelImages[17].
                    xPad = GameData.trackX[GameData.currentTrack][gameState.racers[n].segment % GameData.segmentCount] +
                            gameState.racers[n].subsegment *
                            (GameData.trackX[GameData.currentTrack][(gameState.racers[n].segment + 1) % GameData.segmentCount] -
                            GameData.trackX[GameData.currentTrack][gameState.racers[n].segment % GameData.segmentCount]) / 25;
                    dotY =
                            GameData.trackY[GameData.currentTrack][gameState.racers[n].segment % GameData.segmentCount] +
                            gameState.racers[n].subsegment *
                            (GameData.trackY[GameData.currentTrack][(gameState.racers[n].segment + 1) % GameData.segmentCount] -
                            GameData.trackY[GameData.currentTrack][gameState.racers[n].segment % GameData.segmentCount]) / 25;

                    g.setColor(0x11, 0x01, 0xa2);

                    if (n == GameData.playerIndex) {
                        g.setColor(0xff, 0xff, 0x00);
                    }
                    g.fillRect(240 - GameData.panelImages[17].getWidth() + xPad - 1, dotY - 1, 3, 3);
                }
            }
            if (gameState.racers[0].finishTicks < 36) {
                xPad = GameData.trackX[GameData.currentTrack][gameState.racers[0].segment % GameData.segmentCount] +
                        gameState.racers[0].subsegment *
                        (GameData.trackX[GameData.currentTrack][(gameState.racers[0].segment + 1) % GameData.segmentCount] -
                        GameData.trackX[GameData.currentTrack][gameState.racers[0].segment % GameData.segmentCount]) / 25;
                dotY =
                        GameData.trackY[GameData.currentTrack][gameState.racers[0].segment % GameData.segmentCount] +
                        gameState.racers[0].subsegment *
                        (GameData.trackY[GameData.currentTrack][(gameState.racers[0].segment + 1) % GameData.segmentCount] -
                        GameData.trackY[GameData.currentTrack][gameState.racers[0].segment % GameData.segmentCount]) / 25;

                g.setColor(0xff, 0x00, 0x00);
                g.fillRect(240 - GameData.panelImages[17].getWidth() + xPad - 1, dotY - 1, 3, 3);
            }
        }

        // In state 3, racers[0] gets frame 69 between two stage images when every gauge is above
        // zero, or a blinking frame 70 otherwise.
        if (gameState.racers[0].state == 3) {
            if ((gameState.racers[0].gauges[0] > 0) &&
                    (gameState.racers[0].gauges[1] > 0) &&
                    (gameState.racers[0].gauges[2] > 0) &&
                    (gameState.racers[0].gauges[3] > 0) &&
                    (gameState.racers[0].gauges[4] > 0)) {
                n = SpriteFont.frameWidth(69, 0);
                // 240 - n >> 1 parses as (240 - n) >> 1, since shift binds looser than minus, so
                // it is the left edge of the centred frame. The image goes 5 px further left,
                // vertically centred on the font height at y 135.
                g.drawImage(GameData.stageImages[11 + GameData.stageOffset], (240 - n >> 1) - GameData.stageImages[5 + GameData.stageOffset].getWidth() - 5, 135 + (SpriteFont.imageHeights[0] - GameData.stageImages[5 + GameData.stageOffset].getHeight()) / 2, 0);
                g.drawImage(GameData.stageImages[5 + GameData.stageOffset], (240 + n >> 1) + 5, 135 + (SpriteFont.imageHeights[0] - GameData.stageImages[5 + GameData.stageOffset].getHeight()) / 2, 0);

                SpriteFont.drawFrame(69, 0, (240 - n) / 2, 135, g);
            } else if (GameData.flash) {
                SpriteFont.drawFrame(70, 0, (240 - SpriteFont.frameWidth(70, 0)) / 2, 116, g);
            }
        }

        /* countdown */
        if (gameState.racers[0].state == 0) {
            // Two overlays drop in from the top during the countdown: frame 73 for countdown
            // 16..24 and frame 74 for 28..36, at y = 116 * (countdown - start) / 8, so each slides
            // from 0 down to 116. E.g. countdown 20 puts frame 73 at y 58.
            if ((GameData.countdown > 15) && (GameData.countdown <= 24)) {
                SpriteFont.drawFrame(73, 0,
                        (240 - SpriteFont.frameWidth(73, 0)) / 2,
                        0 + (116 * (GameData.countdown - 16) / 8), g);
            }
            if ((GameData.countdown > 27) && (GameData.countdown <= 36)) {
                SpriteFont.drawFrame(74, 0,
                        (240 -
                        SpriteFont.frameWidth(74, 0)) / 2,
                        0 + (116 * (GameData.countdown - 28) / 8), g);
            }
        }

        // From here on, drawing is confined to the lower band from y 203 to 320 and describes
        // racers[playerIndex].
        g.setClip(0, 203, 240, 117);

        /* dashboard */
        if (gameState.racers[GameData.playerIndex].state != 2) {
            // The lower panel mirrors the top one with 2x2 status dots, using the same thresholds
            // and blinking rule.
            g.drawImage(GameData.panelImages[2], 0, 203, 0);
            if (gameState.racers[GameData.playerIndex].gauges[1] > 13333) {
                g.setColor(0xe, 0xcc, 0x00);
                g.fillRect(5, 210, 2, 2);
            } else if (gameState.racers[GameData.playerIndex].gauges[1] > 6666) {
                g.setColor(0xff, 0xcc, 0x00);
                g.fillRect(5, 210, 2, 2);
            } else if (GameData.flash) {
                g.setColor(0xcc, 0x00, 0x00);
                g.fillRect(5, 210, 2, 2);
            }

            if (gameState.racers[GameData.playerIndex].gauges[2] > 13333) {
                g.setColor(0xe, 0xcc, 0x00);
                g.fillRect(14, 210, 2, 2);
            } else if (gameState.racers[GameData.playerIndex].gauges[2] > 6666) {
                g.setColor(0xff, 0xcc, 0x00);
                g.fillRect(14, 210, 2, 2);
            } else if (GameData.flash) {
                g.setColor(0xcc, 0x00, 0x00);
                g.fillRect(14, 210, 2, 2);
            }

            if (gameState.racers[GameData.playerIndex].gauges[3] > 13333) {
                g.setColor(0xe, 0xcc, 0x00);
                g.fillRect(5, 226, 2, 2);
            } else if (gameState.racers[GameData.playerIndex].gauges[3] > 6666) {
                g.setColor(0xff, 0xcc, 0x00);
                g.fillRect(5, 226, 2, 2);
            } else if (GameData.flash) {
                g.setColor(0xcc, 0x00, 0x00);
                g.fillRect(5, 226, 2, 2);
            }

            if (gameState.racers[GameData.playerIndex].gauges[4] > 13333) {
                g.setColor(0xe, 0xcc, 0x00);
                g.fillRect(14, 226, 2, 2);
            } else if (gameState.racers[GameData.playerIndex].gauges[4] > 6666) {
                g.setColor(0xff, 0xcc, 0x00);
                g.fillRect(14, 226, 2, 2);
            } else if (GameData.flash) {
                g.setColor(0xcc, 0x00, 0x00);
                g.fillRect(14, 226, 2, 2);
            }

        }

        // Lower readout strip at y 310, shown when level is 5 or showHud is set. It matches the
        // upper strip but reads racers[playerIndex], and its speed text uses speed rather than
        // stepDistance.
        if ((GameData.level == 5) || (GameData.showHud)) {

            g.setColor(0x00000000);
            g.fillRect(0, 310, 240, 10);
            SpriteFont.drawString(gameState.racers[GameData.playerIndex].speed / 22 + "" + "KMH", 3, 309, 1, 0, g);

            g.setColor(180, 1, 1);
            g.fillRect(214, 312, 23, 5);

            g.setColor(0xff, 0x00, 0x00);
            g.fillRect(214, 313, 23, 3);

            if ((gameState.racers[GameData.playerIndex].gauges[0] > 8000) || (GameData.flash)) {
                g.setColor(0xff, 0xbe, 0x00);
                g.fillRect(214 + 23 * Math.min(24000 - gameState.racers[GameData.playerIndex].gauges[0], 24000) / 24000, 312, 23 - 23 * Math.min(24000 - gameState.racers[GameData.playerIndex].gauges[0], 24000) / 24000, 5);
                g.setColor(0xff, 0xf9, 0x00);
                g.fillRect(214 + 23 * Math.min(24000 - gameState.racers[GameData.playerIndex].gauges[0], 24000) / 24000, 313, 23 - 23 * Math.min(24000 - gameState.racers[GameData.playerIndex].gauges[0], 24000) / 24000, 3);
            }

            SpriteFont.drawFrame(
                    54, 0, 212 - SpriteFont.frameWidth(54, 0), 309, g);

            /* race time */
            str = "";

            x = gameState.racers[GameData.playerIndex].totalTime;
            x %= 100;
            y = gameState.racers[GameData.playerIndex].totalTime / 100;
            y %= 60;
            h = gameState.racers[GameData.playerIndex].totalTime / 6000;
            if (h < 10) {
                str += "0";
            }
            str += h + ":";
            if (y < 10) {
                str += "0";
            }
            str += y + ":";
            if (x < 10) {
                str += "0";
            }
            str += x;

            SpriteFont.drawString(str, (240 - SpriteFont.stringWidth(str, 1, 0)) / 2, 309, 1, 0, g);
        }
    }

    /**
     * Upper pane for racers[0]: state 2 shows drawDashboard, states 0, 1 and 3 show the road view,
     * and any other state draws nothing there. Lower pane for racers[playerIndex]: state 2 shows
     * drawPanel and anything else the road view. The HUD comes last so it lies over both panes.
     */
    public static void drawFrame(Graphics g) {
        if (gameState.racers[0].state != 1) {
            if (gameState.racers[0].state == 2) {
                drawDashboard(g);
            } else if (gameState.racers[0].state == 0 || gameState.racers[0].state == 3) {
                drawPerspective(g, 0);
            }
        } else {
            drawPerspective(g, 0);
        }

        if (gameState.racers[GameData.playerIndex].state == 2) {
            drawPanel(g);
        } else {
            // playerIndex is passed as both the racer and the pane selector; in drawPerspective
            // any nonzero value means the lower pane.
            drawPerspective(g, GameData.playerIndex);
        }

        drawHud(g);
    }

    /**
     * Draws racers[0]'s state-2 picture in the upper pane (clip 0..193): a grey backdrop, fixed
     * dashboard images, a speedometer with a needle, and a six-item strip below it whose items
     * scroll with wheelPhase. Items 0 to 4 carry a bar for the gauge of the same index; item 5
     * carries none.
     */
    private static void drawDashboard(Graphics g) {
        // Left x of strip slot 0, which is centred on the screen using the width of dashImages[5].
        int width = (240 - GameData.dashImages[5].getWidth()) / 2;
        int item;
        int baseY;

        int itemX;
        int itemY;

        g.setClip(0, 0, 240, 193);

        /* solid background */
        g.setColor(0x66, 0x66, 0x66);
        g.fillRect(0, 0, 240, 193);

        /* dashboard */
        g.drawImage(GameData.dashImages[0], 0, 0, 0);

        // baseY is the top of the strip band, the height of the highlighted image plus 6 px above
        // the pane bottom at 193; the speedometer sits 3 px above it.
        baseY = 193 - GameData.dashImages[11].getHeight() - 6;
        g.drawImage(GameData.dashImages[15], 26, 26, 0);
        g.drawImage(GameData.dashImages[1], (176 - GameData.dashImages[1].getWidth()) / 2, 82 - GameData.dashImages[1].getHeight(), 0);
        g.drawImage(GameData.dashImages[2], 140, 32, 0);
        g.drawImage(GameData.dashImages[17], 68, 16, 0);
        g.drawImage(GameData.dashImages[18], 48, 0, 0);
        g.drawImage(GameData.dashImages[6], 58, 30, 0);

        /* trim line */
        g.setColor(0x33, 0x33, 0x33);
        g.fillRect(0, baseY + 2, 240, 193 - (baseY + 2));

        /* speedometer */
        g.drawImage(GameData.dashImages[3], (240 - GameData.dashImages[3].getWidth()) / 2, baseY - 3 - GameData.dashImages[3].getHeight(), 0);

        /* needle */
        g.setColor(0xff, 0x00, 0x00);
        // Needle x is 119 plus needleOffset scaled so that 200 steps span the dial width; e.g.
        // with a 100-px dial, needleOffset 50 puts the 3-px needle at x 144 and -50 puts it at 94.
        g.fillRect(119 + GameData.needleOffset * GameData.dashImages[3].getWidth() / 200, baseY - 3 - GameData.dashImages[3].getHeight(), 3, GameData.dashImages[3].getHeight());

        /* gauges */
        g.setColor(0xff, 0xff, 0xff);
        // White frame around the dial, enlarged by markerPad on every side.
        g.drawRect((240 - GameData.dashImages[3].getWidth()) / 2 - GameData.markerPad, baseY - 3 - GameData.dashImages[3].getHeight() - GameData.markerPad, GameData.dashImages[3].getWidth() + (2 * GameData.markerPad), GameData.dashImages[3].getHeight() + (2 * GameData.markerPad));
        for (item = 0; item < 6; item++) {
            // Each item sits in slot ((wheelPhase - item + 15) % 6) - 3, from -3 to 2, with slots
            // spaced 6 px wider than dashImages[4]. Slot 0 is the centred x held in width. The
            // added constants keep the left operand of % non-negative while wheelPhase is at least
            // -9.
            itemX = width - (((GameData.wheelPhase - item + 7 + 8) % 6) - 3) * (6 + GameData.dashImages[4].getWidth());
            // (wheelPhase - item + 14) % 6 == 2 is the same condition as slot 0, so the centred
            // item is the highlighted one: it uses the highlighted image, sits 2 px higher and gets
            // a white outline.
            itemY = ((193 + baseY - GameData.dashImages[11].getHeight()) / 2) + (((GameData.wheelPhase - item + 6 + 8) % 6) == 2 ? 0 : 2);
            // Item 0 carries gauge 0: a bar up to 16 px long at gauges[0] 24000, red at or below
            // 8000 and two brighter colours above 8000 and 16000. E.g. 12000 gives 16 * 12000 /
            // 24000 = 8 px.
            if (item == 0) {
                g.drawImage(((GameData.wheelPhase - item + 6 + 8) % 6) == 2 ? GameData.dashImages[11] : GameData.dashImages[4], itemX, itemY, 0);
                if (((GameData.wheelPhase - item + 6 + 8) % 6) == 2) {
                    g.setColor(0xff, 0xff, 0xff);
                    // The outline starts 5 px below the image top, so it frames only the lower
                    // part of the image.
                    g.drawRect(itemX - 1, (itemY - 1) + 5,
                            GameData.dashImages[11].getWidth() - 1,
                            GameData.dashImages[11].getHeight() - 1 - 5);
                }
                if (gameState.racers[0].gauges[0] > 16000) {
                    g.setColor(0xe, 0xcc, 0x00);
                } else if (gameState.racers[0].gauges[0] > 8000) {
                    g.setColor(0xff, 0xcc, 0x00);
                } else {
                    g.setColor(0xcc, 0x00, 0x00);
                }
                g.fillRect(itemX + 1,
                        itemY + 1,
                        2 * 8 * gameState.racers[0].gauges[0] /
                        24000, 2);
            } else if (item == 5) {
                // Item 5 has no bar. When not highlighted it uses dashImages[8] at y base + h11 -
                // h7, the heights of dashImages[11] and [7], since the -2 cancels the 2-px drop
                // the other items get.
                if (((GameData.wheelPhase - item + 6 + 8) % 6) == 2) {
                    g.setColor(0xff, 0xff, 0xff);
                    g.drawRect(itemX - 1, itemY - 1,
                            GameData.dashImages[7].getWidth() + 1,
                            GameData.dashImages[7].getHeight() + 1);
                }
                g.drawImage(((GameData.wheelPhase - item + 6 + 8) % 6) == 2 ? GameData.dashImages[7] : GameData.dashImages[8],
                        itemX,
                        itemY + (((GameData.wheelPhase - item + 6 + 8) % 6) == 2 ? 0 : -2 + GameData.dashImages[11].getHeight() - GameData.dashImages[7].getHeight()),
                        0);
            } else {
                g.drawImage(((GameData.wheelPhase - item + 6 + 8) % 6) == 2 ? GameData.dashImages[12] : GameData.dashImages[5], itemX, itemY, 0);
                if (((GameData.wheelPhase - item + 6 + 8) % 6) == 2) {
                    g.setColor(0xff, 0xff, 0xff);
                    g.drawRect(itemX - 1, (itemY - 1) + 5,
                            GameData.dashImages[12].getWidth() - 1,
                            GameData.dashImages[12].getHeight() - 1 - 5);
                }
                // Items 1..4 use thresholds 6666 and 13333 and reach the full 16 px at 20000
                // rather than 24000; e.g. gauges 10000 gives 8 px.
                if (gameState.racers[0].gauges[item] > 13333) {
                    g.setColor(0xe, 0xcc, 0x00);
                } else if (gameState.racers[0].gauges[item] > 6666) {
                    g.setColor(0xff, 0xcc, 0x00);
                } else {
                    g.setColor(0xcc, 0x00, 0x00);
                }
                g.fillRect(itemX + 1,
                        itemY + 1,
                        2 * 8 * gameState.racers[0].gauges[item] / 20000, 2);
            }
        }
    }

    /**
     * Static picture for the lower pane when racers[playerIndex] is in state 2: the grey backdrop
     * and dashboard images clipped to y 203..310, placed mostly 188 px lower than their
     * drawDashboard positions, with dashImages 16, 9, 10 and 19 in place of 15, 1, 2 and 18. It
     * draws no needle, strip or gauges.
     */
    private static void drawPanel(Graphics g) {
        g.setClip(0, 203, 240, 107);

        /* solid background */
        g.setColor(0x66, 0x66, 0x66);
        g.fillRect(0, 203, 240, 107);

        /* dashboard */
        g.drawImage(GameData.dashImages[0], 0, 188, 0);
        g.drawImage(GameData.dashImages[16], 26, 214, 0);
        g.drawImage(GameData.dashImages[9], (176 - GameData.dashImages[1].getWidth()) / 2, 272 - GameData.dashImages[1].getHeight(), 0);
        g.drawImage(GameData.dashImages[10], 140, 220, 0);
        g.drawImage(GameData.dashImages[17], 68, 204, 0);
        g.drawImage(GameData.dashImages[19], 48, 188, 0);
        g.drawImage(GameData.dashImages[6], 58, 218, 0);
    }

    /**
     * Full-screen road view for the demoRacers on the demo track data. It uses the same projection
     * as drawPerspective, but with a row base of 112 and factors 208 for height and 134 for width,
     * and puts the sky band over the top 151 px. Colours stay in locals rather than the shared
     * fields, but the shared road and car arrays are overwritten.
     */
    private static void drawTrack(Graphics g) {
        // Sets the shared themeIndex to 2 before the colour choice below, so the 0 and 1 branches
        // never run here and the green defaults apply. The value also stays set for later
        // drawPerspective calls and hill-image lookups.
        GameData.themeIndex = 2;
        int nearLightR = 171;
        int nearLightG = 210;
        int nearLightB = 30;
        int nearDarkR = 130;
        int nearDarkG = 163;
        int nearDarkB = 2;
        int farLightR = 171;
        int farLightG = 210;
        int farLightB = 30;
        int farDarkR = 159;
        int farDarkG = 196;
        int farDarkB = 2;
        if (GameData.themeIndex == 0) {
            nearLightR = 55;
            nearLightG = 62;
            nearLightB = 62;
            nearDarkR = 38;
            nearDarkG = 53;
            nearDarkB = 57;
            farLightR = 55;
            farLightG = 62;
            farLightB = 62;
            farDarkR = 50;
            farDarkG = 58;
            farDarkB = 57;
        } else if (GameData.themeIndex == 1) {
            nearLightR = 227;
            nearLightG = 217;
            nearLightB = 117;
            nearDarkR = 199;
            nearDarkG = 189;
            nearDarkB = 100;
            farLightR = 227;
            farLightG = 217;
            farLightB = 117;
            farDarkR = 219;
            farDarkG = 206;
            farDarkB = 100;
        }

        // The camera sits at demoRacers[0], unless that racer spins, when it holds the spot of the
        // latest spin, or it is in state 3, when it is pinned to the track start.
        int pos = gameState.demoRacers[0].segment * 25 + gameState.demoRacers[0].subsegment;
        int fraction = gameState.demoRacers[0].fraction;
        if (gameState.demoRacers[0].spinning) {
            pos = Racer.savedPosition;
            fraction = Racer.savedFraction;
        } else if (gameState.demoRacers[0].state == 3) {
            pos = 0;
            fraction = 0;
        }

        /* project the visible segments */
        int focal = 12000 * 7 / (20 * SineTable.sin(100) / 10000);
        // The starting offset and angle come from the curve of the segment holding pos - 1, the
        // row behind the camera. Adding demoSegmentCount before % keeps the index in range for any
        // quotient down to -demoSegmentCount.
        int offset = -(5000 * SineTable.sin(2 * GameData.demoCurves[(GameData.demoSegmentCount + (pos - 1) / 25) % GameData.demoSegmentCount]) / 10000);
        int angle = -GameData.demoCurves[(GameData.demoSegmentCount + (pos - 1) / 25) % GameData.demoSegmentCount];
        // depth is the distance of the current row from the camera. It starts one subsegment
        // (5000) plus the fraction behind, so with fraction 0 the first row divides by 12000 -
        // 5000 = 7000. It stays positive while the fraction is below 7000, because step is never
        // negative.
        int depth = -fraction - 5000;
        // Twenty rows, seg -1..18, fill indexes 0..19. Each row's half-widths are 10000 either
        // side of offset, widened to 20000 on the left for type -3 and on the right for type 3.
        for (int seg = -1; seg < 19; seg++) {
            int type = GameData.demoSegmentTypes[(GameData.demoSegmentCount + (pos + seg) / 25) % GameData.demoSegmentCount];
            int left = offset - (type == -3 ? 20000 : 10000);
            int right = offset + (type == 3 ? 20000 : 10000);
            roadY[seg + 1] = 1000 * (112 + focal * (208 * SineTable.sin(100) / 10000) / (12000 + depth));
            roadLeft[seg + 1] = 1000 * (88 + left * (134 * SineTable.sin(100) / 10000) / (12000 + depth));
            roadRight[seg + 1] = 1000 * (88 + right * (134 * SineTable.sin(100) / 10000) / (12000 + depth));
            // A racer whose position equals the row's track position pos + seg, compared modulo
            // the lap length in subsegments, with both sides shifted by -1 plus a full lap to stay
            // non-negative, is projected here. It sits at this row's depth plus its fraction along
            // the current heading (cos for depth, sin for sideways), with lateralPos added to the
            // offset.
            for (int n = 0; n < 10; n++) {
                if ((seg - 1 + pos + GameData.demoSegmentCount * 25) % (GameData.demoSegmentCount * 25)
                        == (gameState.demoRacers[n].subsegment + gameState.demoRacers[n].segment * 25 + GameData.demoSegmentCount * 25 - 1) % (GameData.demoSegmentCount * 25)) {
                    int carAngle = angle + GameData.demoCurves[(GameData.demoSegmentCount + gameState.demoRacers[n].segment) % GameData.demoSegmentCount];
                    int carDepth = depth + gameState.demoRacers[n].fraction * SineTable.cos(2 * carAngle) / 10000;
                    int carOffset = 0 + offset + gameState.demoRacers[n].lateralPos + gameState.demoRacers[n].fraction * SineTable.sin(2 * carAngle) / 10000;
                    carY[n] = 0;
                    carX[n] = 0;
                    // Converted straight to 240x320 pixels times 1000, unlike the road arrays,
                    // which are converted when drawn.
                    carY[n] = 1000 * (112 + focal * (208 * SineTable.sin(100) / 10000) / (12000 + carDepth)) * 320 / 208;
                    carX[n] = 1000 * (88 + carOffset * (134 * SineTable.sin(100) / 10000) / (12000 + carDepth)) * 240 / 176;
                }
            }
            // angle accumulates the segment curves, and each row moves depth on by 5000 * cos and
            // offset by 5000 * sin of twice the angle, scaled back by 10000, so the road bends on
            // screen. The seg -1 row gets no drift.
            angle += GameData.demoCurves[(GameData.demoSegmentCount + (pos + seg) / 25) % GameData.demoSegmentCount];
            int step = 5000 * SineTable.cos(2 * angle) / 10000;
            int drift = 0;
            if (seg >= 0) {
                drift = 5000 * SineTable.sin(2 * angle) / 10000;
            }
            // A negative step is clamped to 0, so depth never shrinks and the rows stay in order
            // on screen.
            if (step < 0) {
                step = 0;
            }
            /* narrow the road where it turns away steeply */
            while (step < 2000 && step != 0) {
                // Each pass doubles step and drift and halves the row's width about its centre
                // until step reaches 2000; e.g. step 600 goes to 1200 and then 2400, so the row
                // ends at a quarter of its width. A zero step skips the loop, which otherwise
                // always ends because a positive step keeps doubling.
                step *= 2;
                drift *= 2;
                int mid = (roadLeft[seg + 1] + roadRight[seg + 1]) / 2;
                roadLeft[seg + 1] = (mid + roadLeft[seg + 1]) / 2;
                roadRight[seg + 1] = (mid + roadRight[seg + 1]) / 2;
            }
            depth += step;
            // After the seg -1 row, offset is reset to 0, so the camera's own row (index 1) is
            // centred and only rows further out drift.
            offset = seg >= 0 ? offset + drift : 0;
        }

        // The whole screen is first filled with the far light grass, then rows are painted far to
        // near, seg 18 down to 0, so nearer rows cover farther ones.
        g.setColor(farLightR, farLightG, farLightB);
        g.fillRect(0, 0, 240, 320);
        for (int seg = 18; seg >= 0; seg--) {
            int l0 = roadLeft[seg] / 1000 * 240 / 176;
            int r0 = roadRight[seg] / 1000 * 240 / 176;
            int l1 = roadLeft[seg + 1] / 1000 * 240 / 176;
            int r1 = roadRight[seg + 1] / 1000 * 240 / 176;
            int y0 = roadY[seg] / 1000 * 320 / 208;
            int y1 = roadY[seg + 1] / 1000 * 320 / 208;
            // Rows only move down the screen as seg falls, so once a row's far edge is below 320
            // every nearer row is off-screen too, and the loop stops.
            if (y1 > 320) {
                break;
            }
            if (seg >= 0) {
                /* grass */
                if ((pos + seg) % 2 == 0) {
                    // Stripes alternate with the parity of pos + seg, so they scroll as pos
                    // advances. For seg below 10 the colour blends from near to far in steps of a
                    // tenth per row; e.g. dark red with near 130 and far 159 at seg 4 is 130 + 10
                    // * 29 / 20 = 144, and seg 9 reaches the far value.
                    if (seg < 10) {
                        g.setColor(nearLightR + 2 * (seg + 1) * (farLightR - nearLightR) / 20,
                                nearLightG + 2 * (seg + 1) * (farLightG - nearLightG) / 20,
                                nearLightB + 2 * (seg + 1) * (farLightB - nearLightB) / 20);
                    } else {
                        g.setColor(farLightR, farLightG, farLightB);
                    }
                } else if (seg < 10) {
                    g.setColor(nearDarkR + 2 * (seg + 1) * (farDarkR - nearDarkR) / 20,
                            nearDarkG + 2 * (seg + 1) * (farDarkG - nearDarkG) / 20,
                            nearDarkB + 2 * (seg + 1) * (farDarkB - nearDarkB) / 20);
                } else {
                    g.setColor(farDarkR, farDarkG, farDarkB);
                }
                // The grass band spans the full width, from the far edge y1 down to the near edge
                // y0.
                g.fillRect(0, y1, 240, y0 - y1);

                /* road */
                if ((pos + seg) % 2 == 0) {
                    if (seg < 10) {
                        g.setColor(102, 102, 102);
                    } else {
                        g.setColor(102, 102, 102);
                    }
                } else if (seg < 10) {
                    // Dark road rows blend from 66,69,64 toward the far 91,94,87 by the same
                    // tenths as the grass.
                    g.setColor(66 + 2 * (seg + 1) * 25 / 20, 69 + 2 * (seg + 1) * 25 / 20, 64 + 2 * (seg + 1) * 23 / 20);
                } else {
                    g.setColor(91, 94, 87);
                }
                // Core of the road: the rectangle between the inner of the two left edges and the
                // inner of the two right edges, so it never spills onto grass; the steps below
                // fill the slant beyond it.
                g.fillRect(Math.max(l1, l0), y1, Math.min(r1, r0) - Math.max(l1, l0), y0 - y1);

                /* stepped fill along a slanted left edge */
                if (l1 - l0 > 4 || l1 - l0 < -4) {
                    // Only slants of more than 4 px get steps. Five rectangles at sixths of the
                    // horizontal shift fill the triangle between the core and the slanted edge,
                    // each a sixth of the shift wide plus 1 px. When the far edge lies right of
                    // the near one they stand on the bottom of the row; otherwise they hang from
                    // its top.
                    if (l1 == Math.max(l1, l0)) {
                        g.fillRect(l0 + (l1 - l0) / 6, y1 + 5 * (y0 - y1) / 6, (l1 - l0) / 6 + 1, y0 - y1 - 5 * (y0 - y1) / 6);
                        g.fillRect(l0 + 2 * (l1 - l0) / 6, y1 + 4 * (y0 - y1) / 6, (l1 - l0) / 6 + 1, y0 - y1 - 4 * (y0 - y1) / 6);
                        g.fillRect(l0 + 3 * (l1 - l0) / 6, y1 + 3 * (y0 - y1) / 6, (l1 - l0) / 6 + 1, y0 - y1 - 3 * (y0 - y1) / 6);
                        g.fillRect(l0 + 4 * (l1 - l0) / 6, y1 + 2 * (y0 - y1) / 6, (l1 - l0) / 6 + 1, y0 - y1 - 2 * (y0 - y1) / 6);
                        g.fillRect(l0 + 5 * (l1 - l0) / 6, y1 + 1 * (y0 - y1) / 6, (l1 - l0) / 6 + 1, y0 - y1 - 1 * (y0 - y1) / 6);
                    } else {
                        g.fillRect(l1 + 1 * (l0 - l1) / 6, y1, (l0 - l1) / 6 + 1, 1 * (y0 - y1) / 6);
                        g.fillRect(l1 + 2 * (l0 - l1) / 6, y1, (l0 - l1) / 6 + 1, 2 * (y0 - y1) / 6);
                        g.fillRect(l1 + 3 * (l0 - l1) / 6, y1, (l0 - l1) / 6 + 1, 3 * (y0 - y1) / 6);
                        g.fillRect(l1 + 4 * (l0 - l1) / 6, y1, (l0 - l1) / 6 + 1, 4 * (y0 - y1) / 6);
                        g.fillRect(l1 + 5 * (l0 - l1) / 6, y1, (l0 - l1) / 6 + 1, 5 * (y0 - y1) / 6);
                    }
                }
                /* stepped fill along a slanted right edge */
                if (r1 - r0 > 4 || r1 - r0 < -4) {
                    // The right edge mirrors the left: the steps run from the inner edge toward
                    // the wider end.
                    if (r1 == Math.min(r1, r0)) {
                        g.fillRect(r1, y1 + (y0 - y1) / 6, -(r1 - r0) / 6 + 1, y0 - y1 - (y0 - y1) / 6);
                        g.fillRect(r1 - (r1 - r0) / 6, y1 + 2 * (y0 - y1) / 6, -(r1 - r0) / 6 + 1, y0 - y1 - 2 * (y0 - y1) / 6);
                        g.fillRect(r1 - 2 * (r1 - r0) / 6, y1 + 3 * (y0 - y1) / 6, -(r1 - r0) / 6 + 1, y0 - y1 - 3 * (y0 - y1) / 6);
                        g.fillRect(r1 - 3 * (r1 - r0) / 6, y1 + 4 * (y0 - y1) / 6, -(r1 - r0) / 6 + 1, y0 - y1 - 4 * (y0 - y1) / 6);
                        g.fillRect(r1 - 4 * (r1 - r0) / 6, y1 + 5 * (y0 - y1) / 6, -(r1 - r0) / 6 + 1, y0 - y1 - 5 * (y0 - y1) / 6);
                    } else {
                        g.fillRect(r0, y1, -(r0 - r1) / 6 + 1, 5 * (y0 - y1) / 6);
                        g.fillRect(r0 - (r0 - r1) / 6, y1, -(r0 - r1) / 6 + 1, 4 * (y0 - y1) / 6);
                        g.fillRect(r0 - 2 * (r0 - r1) / 6, y1, -(r0 - r1) / 6 + 1, 3 * (y0 - y1) / 6);
                        g.fillRect(r0 - 3 * (r0 - r1) / 6, y1, -(r0 - r1) / 6 + 1, 2 * (y0 - y1) / 6);
                        g.fillRect(r0 - 4 * (r0 - r1) / 6, y1, -(r0 - r1) / 6 + 1, 1 * (y0 - y1) / 6);
                    }
                }
            }
            if (seg >= 0) {
                // Kerb colour: red on odd stripes. On even stripes the white set for the lane
                // markings stays in force, so the kerbs alternate red and white.
                g.setColor(255, 0, 0);
                if ((pos + seg) % 2 == 0) {
                    /* lane markings */
                    g.setColor(255, 255, 255);
                    int nearMid;
                    int nearMid2;
                    // Wide rows (type 3 or -3) get two lane lines at thirds of the width; other
                    // rows get one at the middle, drawn twice. The two ends of a row look up their
                    // types separately, so across a change of type the lines join or split.
                    if (GameData.demoSegmentTypes[(GameData.demoSegmentCount + (pos + seg + 1) / 25) % GameData.demoSegmentCount] != -3
                            && GameData.demoSegmentTypes[(GameData.demoSegmentCount + (pos + seg + 1) / 25) % GameData.demoSegmentCount] != 3) {
                        nearMid = l0 + (r0 - l0) / 2;
                        nearMid2 = l0 + (r0 - l0) / 2;
                    } else {
                        nearMid = l0 + (r0 - l0) / 3;
                        nearMid2 = l0 + 2 * (r0 - l0) / 3;
                    }
                    int farMid;
                    int farMid2;
                    if (GameData.demoSegmentTypes[(GameData.demoSegmentCount + (pos + seg) / 25) % GameData.demoSegmentCount] != -3
                            && GameData.demoSegmentTypes[(GameData.demoSegmentCount + (pos + seg) / 25) % GameData.demoSegmentCount] != 3) {
                        farMid = l1 + (r1 - l1) / 2;
                        farMid2 = l1 + (r1 - l1) / 2;
                    } else {
                        farMid = l1 + (r1 - l1) / 3;
                        farMid2 = l1 + 2 * (r1 - l1) / 3;
                    }
                    g.drawLine(farMid, y1, nearMid, y0);
                    g.drawLine(farMid2, y1, nearMid2, y0);
                    // Near rows, seg below 10, thicken each lane line to 3 px.
                    if (seg < 10) {
                        g.drawLine(farMid + 1, y1, nearMid + 1, y0);
                        g.drawLine(farMid - 1, y1, nearMid - 1, y0);
                        g.drawLine(farMid2 + 1, y1, nearMid2 + 1, y0);
                        g.drawLine(farMid2 - 1, y1, nearMid2 - 1, y0);
                    }
                }
                if (seg < 3) {
                    g.drawLine(l1 + 9, y1, l0 + 9, y0);
                    g.drawLine(r1 - 9, y1, r0 - 9, y0);
                }
                /* kerbs, wider near the camera */
                for (int n = 0; n < 9; n++) {
                    // Kerb thickness: line n is drawn while seg < (9 - n) * 2, so seg 0 and 1 get
                    // 9 lines, seg 10 gets 4, seg 16 gets one, and seg 17 and 18 get none.
                    if (seg < (9 - n) * 20 / 10) {
                        g.drawLine(l1 + n, y1, l0 + n, y0);
                        g.drawLine(r1 - n, y1, r0 - n, y0);
                    }
                }
            }
        }

        /* sky and background terrain */
        g.setClip(0, 0, 240, 151);
        // Sky band over the top 151 px, drawn after the road so it hides any road rows above that
        // line; a flat colour fill lies under skyImage.
        g.setColor(0xc3, 0xfc, 0xf9);
        g.fillRect(0, 0, 240, 151);
        g.drawImage(GameData.skyImage, 0, 0, 0);
        g.drawImage(GameData.panelImages[0], GameData.flagX, 70, 0);
        // Each hill layer and the tree row are drawn three times, at x - width, x and x + width,
        // so a horizontally scrolled strip keeps a copy on either side.
        g.drawImage(GameData.hillImages[(2 * GameData.themeIndex) + 1], GameData.hillNearX, 151 - GameData.hillImages[(2 * GameData.themeIndex) + 1].getHeight(), 0);
        g.drawImage(GameData.hillImages[(2 * GameData.themeIndex) + 1], GameData.hillNearX - GameData.hillImages[(2 * GameData.themeIndex) + 1].getWidth(), 151 - GameData.hillImages[(2 * GameData.themeIndex) + 1].getHeight(), 0);
        g.drawImage(GameData.hillImages[(2 * GameData.themeIndex) + 1], GameData.hillNearX + GameData.hillImages[(2 * GameData.themeIndex) + 1].getWidth(), 151 - GameData.hillImages[(2 * GameData.themeIndex) + 1].getHeight(), 0);
        g.drawImage(GameData.hillImages[2 * GameData.themeIndex], GameData.hillFarX, 151 - GameData.hillImages[2 * GameData.themeIndex].getHeight(), 0);
        g.drawImage(GameData.hillImages[2 * GameData.themeIndex], GameData.hillFarX - GameData.hillImages[2 * GameData.themeIndex].getWidth(), 151 - GameData.hillImages[2 * GameData.themeIndex].getHeight(), 0);
        g.drawImage(GameData.hillImages[2 * GameData.themeIndex], GameData.hillFarX + GameData.hillImages[2 * GameData.themeIndex].getWidth(), 151 - GameData.hillImages[2 * GameData.themeIndex].getHeight(), 0);
        g.drawImage(GameData.panelImages[14], GameData.treeX, 126, 0);
        g.drawImage(GameData.panelImages[14], GameData.treeX - GameData.panelImages[14].getWidth(), 126, 0);
        g.drawImage(GameData.panelImages[14], GameData.treeX + GameData.panelImages[14].getWidth(), 126, 0);

        /* roadside signs and cars */
        g.setClip(0, 151, 240, 170);
        // Signs and cars are drawn far to near, seg 18 down to -2, inside y 151..321. Seg -1 and
        // -2 skip the sign block but still run the car loop, for cars at or just behind the camera
        // row.
        for (int seg = 18; seg >= -2; seg--) {
            if (seg >= 0) {
                int left = roadLeft[seg + 1] / 1000 * 240 / 176;
                int right = roadRight[seg + 1] / 1000 * 240 / 176;
                int y = roadY[seg + 1] / 1000 * 320 / 208;
                // dist is how far ahead the row is, in fraction units. It picks one of four sign
                // sizes as base + 4 * dist / 50000, giving 0..3 while dist is below 50000, and
                // farther signs are skipped. E.g. seg 4 with fraction 2000 gives dist 23000 and
                // size 1.
                int dist = (seg + 1) * 5000 - fraction;
                int type = GameData.demoSegmentTypes[(GameData.demoSegmentCount + (pos + seg) / 25) % GameData.demoSegmentCount];
                // Signs stand on the dark-stripe rows (25 is odd, so the parity is the opposite of
                // the light stripes) and only below the horizon: types 1 and 2 left of the road
                // with panelImages 3..6, types -1 and -2 right of it with 7..10, and type 3 right
                // of it with 18..21.
                if ((25 + pos + seg) % 2 == 0 && y > 151 && (type == 1 || type == 2)) {
                    if (dist <= 0) {
                        g.drawImage(GameData.panelImages[3], left - GameData.panelImages[3].getWidth(), y - GameData.panelImages[3].getHeight(), 0);
                    } else if (dist < 50000) {
                        g.drawImage(GameData.panelImages[3 + 4 * dist / 50000], left - GameData.panelImages[3 + 4 * dist / 50000].getWidth(), y - GameData.panelImages[3 + 4 * dist / 50000].getHeight(), 0);
                    }
                }
                if ((25 + pos + seg) % 2 == 0 && y > 151 && (type == -1 || type == -2)) {
                    if (dist <= 0) {
                        g.drawImage(GameData.panelImages[7], right, y - GameData.panelImages[7].getHeight(), 0);
                    } else if (dist < 50000) {
                        g.drawImage(GameData.panelImages[7 + 4 * dist / 50000], right, y - GameData.panelImages[7 + 4 * dist / 50000].getHeight(), 0);
                    }
                }
                if ((25 + pos + seg) % 2 == 0 && y > 151 && type == 3) {
                    if (dist <= 0) {
                        g.drawImage(GameData.panelImages[18], right, y - GameData.panelImages[18].getHeight(), 0);
                    } else if (dist < 50000) {
                        g.drawImage(GameData.panelImages[18 + 4 * dist / 50000], right, y - GameData.panelImages[18 + 4 * dist / 50000].getHeight(), 0);
                    }
                }
            }
            for (int n = 0; n < 10; n++) {
                // A car is drawn at the row whose track position matches its own, if finishTicks
                // is still below 36, it is below the horizon, and it has been projected at least
                // once (carX and carY not both 0).
                if (gameState.demoRacers[n].finishTicks < 36 && carY[n] / 1000 > 151 && (seg - 1 + pos + 10 * GameData.demoSegmentCount * 25) % (GameData.demoSegmentCount * 25)
                        == (gameState.demoRacers[n].subsegment + gameState.demoRacers[n].segment * 25 + GameData.demoSegmentCount * 25 - 1) % (GameData.demoSegmentCount * 25)
                        && (carX[n] != 0 || carY[n] != 0)) {
                    // gap is how far the car is ahead of the camera in fifths of a subsegment
                    // (fraction / 1000, subsegment * 5, segment * 125), taken modulo the lap. More
                    // than half a lap ahead counts as behind and becomes -1.
                    int gap = (20 * GameData.demoSegmentCount * 25 * 5 + gameState.demoRacers[n].fraction / 1000 + gameState.demoRacers[n].subsegment * 5
                            + gameState.demoRacers[n].segment * 25 * 5 - (fraction / 1000 + pos * 5)) % (GameData.demoSegmentCount * 25 * 5);
                    if (gap > GameData.demoSegmentCount * 25 * 5 / 2) {
                        gap = -1;
                    }
                    int scale = 0;
                    int frame;
                    // Sprites come in groups of 8: racers[0] uses 0, 8 and 16 for steer 0, above 0
                    // and below 0; racers[playerIndex] uses 48, 56 and 64; the rest use 24, 32 and
                    // 40.
                    if (n == 0) {
                        frame = 0;
                        if (gameState.demoRacers[0].steer > 0) {
                            frame = 8;
                        } else if (gameState.demoRacers[0].steer < 0) {
                            frame = 16;
                        }
                    } else if (n == GameData.playerIndex) {
                        frame = 48;
                        if (gameState.demoRacers[GameData.playerIndex].steer > 0) {
                            frame = 56;
                        } else if (gameState.demoRacers[GameData.playerIndex].steer < 0) {
                            frame = 64;
                        }
                    } else {
                        frame = 24;
                        if (gameState.demoRacers[n].steer > 0) {
                            frame = 32;
                        } else if (gameState.demoRacers[n].steer < 0) {
                            frame = 40;
                        }
                    }
                    // Within a group the size step is min(7, gap * 8 / 40), one step per 5 units
                    // ahead; e.g. gap 12 gives step 2 and gap 35 or more step 7, while a car
                    // behind keeps step 0.
                    if (gap >= 0) {
                        scale = Math.min(7, gap * 8 / 40);
                        frame += scale;
                    }
                    // Sprites are anchored at their bottom centre on the projected point. On even
                    // levels a moving car also gets overlay carImages[72 + step] at the same size
                    // step.
                    if (carY[n] / 1000 > 96) {
                        g.drawImage(GameData.carImages[frame], carX[n] / 1000 - GameData.carImages[frame].getWidth() / 2,
                                carY[n] / 1000 - GameData.carImages[frame].getHeight(), 0);
                        if (GameData.level % 2 == 0 && gameState.demoRacers[n].speed > 0) {
                            g.drawImage(GameData.carImages[72 + scale], carX[n] / 1000 - GameData.carImages[72 + scale].getWidth() / 2,
                                    carY[n] / 1000 - GameData.carImages[72 + scale].getHeight(), 0);
                        }
                    }
                }
            }
        }
        // The clip is restored to the full screen for whatever draws next.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Paints the grass and road rows for one pane from the arrays drawPerspective just filled, far
     * to near, using trackPos for stripe parity and the current track's segment types. It sets no
     * clip of its own and relies on the pane clip drawPerspective set. Unlike drawTrack it grades
     * the slanted-edge steps by distance and draws kerbs of hand-set widths.
     */
    private static void drawRoad(Graphics g, int screen) {
        for (int seg = 18; seg >= 0; seg--) {
            nearLeft = roadLeft[seg] / 1000 * 240 / 176;
            nearRight = roadRight[seg] / 1000 * 240 / 176;
            farLeft = roadLeft[seg + 1] / 1000 * 240 / 176;
            farRight = roadRight[seg + 1] / 1000 * 240 / 176;
            nearY = roadY[seg] / 1000 * 320 / 208;
            farY = roadY[seg + 1] / 1000 * 320 / 208;
            // Rows whose far edge is below 310 are skipped, and in the upper pane so are rows
            // below 193, the pane's bottom; the loop carries on rather than stopping.
            if (farY <= 310 && (farY <= 193 || screen != 0)) {
                if (seg >= 0) {
                    /* grass */
                    if ((trackPos + seg) % 2 == 0) {
                        if (seg < 10) {
                            // Same stripe rule and ten-row blend as drawTrack, but with the shared
                            // grass fields that drawPerspective sets by theme.
                            g.setColor(grassNearLightR + 2 * (seg + 1) * (grassFarLightR - grassNearLightR) / 20,
                                    grassNearLightG + 2 * (seg + 1) * (grassFarLightG - grassNearLightG) / 20,
                                    grassNearLightB + 2 * (seg + 1) * (grassFarLightB - grassNearLightB) / 20);
                        } else {
                            g.setColor(grassFarLightR, grassFarLightG, grassFarLightB);
                        }
                    } else if (seg < 10) {
                        g.setColor(grassNearDarkR + 2 * (seg + 1) * (grassFarDarkR - grassNearDarkR) / 20,
                                grassNearDarkG + 2 * (seg + 1) * (grassFarDarkG - grassNearDarkG) / 20,
                                grassNearDarkB + 2 * (seg + 1) * (grassFarDarkB - grassNearDarkB) / 20);
                    } else {
                        g.setColor(grassFarDarkR, grassFarDarkG, grassFarDarkB);
                    }
                    g.fillRect(0, farY, 240, nearY - farY);

                    /* road */
                    if ((trackPos + seg) % 2 == 0) {
                        if (seg < 10) {
                            g.setColor(roadNearLightR + 2 * (seg + 1) * (roadFarLightR - roadNearLightR) / 20,
                                    roadNearLightG + 2 * (seg + 1) * (roadFarLightG - roadNearLightG) / 20,
                                    roadNearLightB + 2 * (seg + 1) * (roadFarLightB - roadNearLightB) / 20);
                        } else {
                            g.setColor(roadFarLightR, roadFarLightG, roadFarLightB);
                        }
                    } else if (seg < 10) {
                        g.setColor(roadNearDarkR + 2 * (seg + 1) * (roadFarDarkR - roadNearDarkR) / 20,
                                roadNearDarkG + 2 * (seg + 1) * (roadFarDarkG - roadNearDarkG) / 20,
                                roadNearDarkB + 2 * (seg + 1) * (roadFarDarkB - roadNearDarkB) / 20);
                    } else {
                        g.setColor(roadFarDarkR, roadFarDarkG, roadFarDarkB);
                    }
                    g.fillRect(Math.max(farLeft, nearLeft), farY, Math.min(farRight, nearRight) - Math.max(farLeft, nearLeft), nearY - farY);

                    /* stepped fill along a slanted left edge */
                    if (seg < 3) {
                        // Steps are graded by distance: the three nearest rows use five steps in
                        // sixths, rows 3..5 use three steps in quarters, and farther rows use
                        // none. The slant must exceed 3 px.
                        if (Math.max(farLeft, nearLeft) - Math.min(farLeft, nearLeft) > 3) {
                            if (farLeft == Math.max(farLeft, nearLeft)) {
                                g.fillRect(nearLeft + (farLeft - nearLeft) / 6, farY + 5 * (nearY - farY) / 6, (farLeft - nearLeft) / 6 + 1,
                                        nearY - farY - 5 * (nearY - farY) / 6);
                                g.fillRect(nearLeft + 2 * (farLeft - nearLeft) / 6, farY + 4 * (nearY - farY) / 6, (farLeft - nearLeft) / 6 + 1,
                                        nearY - farY - 4 * (nearY - farY) / 6);
                                g.fillRect(nearLeft + 3 * (farLeft - nearLeft) / 6, farY + 3 * (nearY - farY) / 6, (farLeft - nearLeft) / 6 + 1,
                                        nearY - farY - 3 * (nearY - farY) / 6);
                                g.fillRect(nearLeft + 4 * (farLeft - nearLeft) / 6, farY + 2 * (nearY - farY) / 6, (farLeft - nearLeft) / 6 + 1,
                                        nearY - farY - 2 * (nearY - farY) / 6);
                                g.fillRect(nearLeft + 5 * (farLeft - nearLeft) / 6, farY + 1 * (nearY - farY) / 6, (farLeft - nearLeft) / 6 + 1,
                                        nearY - farY - 1 * (nearY - farY) / 6);
                            } else {
                                g.fillRect(farLeft + 1 * (nearLeft - farLeft) / 6, farY, (nearLeft - farLeft) / 6 + 1, 1 * (nearY - farY) / 6);
                                g.fillRect(farLeft + 2 * (nearLeft - farLeft) / 6, farY, (nearLeft - farLeft) / 6 + 1, 2 * (nearY - farY) / 6);
                                g.fillRect(farLeft + 3 * (nearLeft - farLeft) / 6, farY, (nearLeft - farLeft) / 6 + 1, 3 * (nearY - farY) / 6);
                                g.fillRect(farLeft + 4 * (nearLeft - farLeft) / 6, farY, (nearLeft - farLeft) / 6 + 1, 4 * (nearY - farY) / 6);
                                g.fillRect(farLeft + 5 * (nearLeft - farLeft) / 6, farY, (nearLeft - farLeft) / 6 + 1, 5 * (nearY - farY) / 6);
                            }
                        }
                    } else if (seg < 6 && Math.max(farLeft, nearLeft) - Math.min(farLeft, nearLeft) > 3) {
                        if (farLeft == Math.max(farLeft, nearLeft)) {
                            g.fillRect(nearLeft + (farLeft - nearLeft) / 4, farY + 3 * (nearY - farY) / 4, (farLeft - nearLeft) / 4 + 1,
                                    nearY - farY - 3 * (nearY - farY) / 4);
                            g.fillRect(nearLeft + 2 * (farLeft - nearLeft) / 4, farY + 2 * (nearY - farY) / 4, (farLeft - nearLeft) / 4 + 1,
                                    nearY - farY - 2 * (nearY - farY) / 4);
                            g.fillRect(nearLeft + 3 * (farLeft - nearLeft) / 4, farY + 1 * (nearY - farY) / 4, (farLeft - nearLeft) / 4 + 1,
                                    nearY - farY - 1 * (nearY - farY) / 4);
                        } else {
                            g.fillRect(farLeft + 1 * (nearLeft - farLeft) / 4, farY, (nearLeft - farLeft) / 4 + 1, 1 * (nearY - farY) / 4);
                            g.fillRect(farLeft + 2 * (nearLeft - farLeft) / 4, farY, (nearLeft - farLeft) / 4 + 1, 2 * (nearY - farY) / 4);
                            g.fillRect(farLeft + 3 * (nearLeft - farLeft) / 4, farY, (nearLeft - farLeft) / 4 + 1, 3 * (nearY - farY) / 4);
                        }
                    }

                    /* stepped fill along a slanted right edge */
                    if (seg < 3) {
                        // The right edge mirrors the left, with the same grading by distance.
                        if (Math.max(farRight, nearRight) - Math.min(farRight, nearRight) > 3) {
                            if (farRight == Math.min(farRight, nearRight)) {
                                g.fillRect(farRight, farY + (nearY - farY) / 6, -(farRight - nearRight) / 6 + 1, nearY - farY - (nearY - farY) / 6);
                                g.fillRect(farRight - (farRight - nearRight) / 6, farY + 2 * (nearY - farY) / 6, -(farRight - nearRight) / 6 + 1,
                                        nearY - farY - 2 * (nearY - farY) / 6);
                                g.fillRect(farRight - 2 * (farRight - nearRight) / 6, farY + 3 * (nearY - farY) / 6, -(farRight - nearRight) / 6 + 1,
                                        nearY - farY - 3 * (nearY - farY) / 6);
                                g.fillRect(farRight - 3 * (farRight - nearRight) / 6, farY + 4 * (nearY - farY) / 6, -(farRight - nearRight) / 6 + 1,
                                        nearY - farY - 4 * (nearY - farY) / 6);
                                g.fillRect(farRight - 4 * (farRight - nearRight) / 6, farY + 5 * (nearY - farY) / 6, -(farRight - nearRight) / 6 + 1,
                                        nearY - farY - 5 * (nearY - farY) / 6);
                            } else {
                                g.fillRect(nearRight, farY, -(nearRight - farRight) / 6 + 1, 5 * (nearY - farY) / 6);
                                g.fillRect(nearRight - (nearRight - farRight) / 6, farY, -(nearRight - farRight) / 6 + 1, 4 * (nearY - farY) / 6);
                                g.fillRect(nearRight - 2 * (nearRight - farRight) / 6, farY, -(nearRight - farRight) / 6 + 1, 3 * (nearY - farY) / 6);
                                g.fillRect(nearRight - 3 * (nearRight - farRight) / 6, farY, -(nearRight - farRight) / 6 + 1, 2 * (nearY - farY) / 6);
                                g.fillRect(nearRight - 4 * (nearRight - farRight) / 6, farY, -(nearRight - farRight) / 6 + 1, 1 * (nearY - farY) / 6);
                            }
                        }
                    } else if (seg < 6 && Math.max(farRight, nearRight) - Math.min(farRight, nearRight) > 3) {
                        if (farRight == Math.min(farRight, nearRight)) {
                            g.fillRect(farRight, farY + (nearY - farY) / 4, -(farRight - nearRight) / 4 + 1, nearY - farY - (nearY - farY) / 4);
                            g.fillRect(farRight - (farRight - nearRight) / 4, farY + 2 * (nearY - farY) / 4, -(farRight - nearRight) / 4 + 1,
                                    nearY - farY - 2 * (nearY - farY) / 4);
                            g.fillRect(farRight - 2 * (farRight - nearRight) / 4, farY + 3 * (nearY - farY) / 4, -(farRight - nearRight) / 4 + 1,
                                    nearY - farY - 3 * (nearY - farY) / 4);
                        } else {
                            g.fillRect(nearRight, farY, -(nearRight - farRight) / 4 + 1, 3 * (nearY - farY) / 4);
                            g.fillRect(nearRight - (nearRight - farRight) / 4, farY, -(nearRight - farRight) / 4 + 1, 2 * (nearY - farY) / 4);
                            g.fillRect(nearRight - 2 * (nearRight - farRight) / 4, farY, -(nearRight - farRight) / 4 + 1, 1 * (nearY - farY) / 4);
                        }
                    }
                }
                if ((screen == 0 && farY < 193 || farY < 310) && seg >= 0) {
                    // Red is the kerb colour on odd stripes; even stripes keep the white chosen
                    // for the markings, so the kerbs alternate.
                    g.setColor(255, 0, 0);
                    if ((trackPos + seg) % 2 == 0) {
                        /* lane markings */
                        g.setColor(255, 255, 255);
                        int nearMid;
                        int nearMid2;
                        // Lane lines are chosen as in drawTrack, but from segmentTypes of the
                        // current track; the second line is drawn only when it differs from the
                        // first.
                        if (GameData.segmentTypes[GameData.currentTrack][(GameData.segmentCount + (trackPos + seg + 1) / 25) % GameData.segmentCount] != -3
                                && GameData.segmentTypes[GameData.currentTrack][(GameData.segmentCount + (trackPos + seg + 1) / 25) % GameData.segmentCount] != 3) {
                            nearMid = nearLeft + (nearRight - nearLeft) / 2;
                            nearMid2 = nearLeft + (nearRight - nearLeft) / 2;
                        } else {
                            nearMid = nearLeft + (nearRight - nearLeft) / 3;
                            nearMid2 = nearLeft + 2 * (nearRight - nearLeft) / 3;
                        }
                        int farMid;
                        int farMid2;
                        if (GameData.segmentTypes[GameData.currentTrack][(GameData.segmentCount + (trackPos + seg) / 25) % GameData.segmentCount] != -3
                                && GameData.segmentTypes[GameData.currentTrack][(GameData.segmentCount + (trackPos + seg) / 25) % GameData.segmentCount] != 3) {
                            farMid = farLeft + (farRight - farLeft) / 2;
                            farMid2 = farLeft + (farRight - farLeft) / 2;
                        } else {
                            farMid = farLeft + (farRight - farLeft) / 3;
                            farMid2 = farLeft + 2 * (farRight - farLeft) / 3;
                        }
                        g.drawLine(farMid, farY, nearMid, nearY);
                        if (farMid != farMid2) {
                            g.drawLine(farMid2, farY, nearMid2, nearY);
                        }
                    }
                    /* kerbs, wider near the camera */
                    g.drawLine(farLeft, farY, nearLeft, nearY);
                    // Kerbs: lines at offsets 0 and 1 from each edge on every row, plus 3 for seg
                    // below 10, plus 2, 5 and 7 for seg below 5, and 8 for seg below 2. Seg 2, 5
                    // and 10 each get one slanted line whose inner offset grows toward the near
                    // end.
                    g.drawLine(farRight, farY, nearRight, nearY);
                    g.drawLine(farLeft + 1, farY, nearLeft + 1, nearY);
                    g.drawLine(farRight - 1, farY, nearRight - 1, nearY);
                    if (seg < 10) {
                        g.drawLine(farLeft + 3, farY, nearLeft + 3, nearY);
                        g.drawLine(farRight - 3, farY, nearRight - 3, nearY);
                        if (seg < 5) {
                            g.drawLine(farLeft + 2, farY, nearLeft + 2, nearY);
                            g.drawLine(farRight - 2, farY, nearRight - 2, nearY);
                            g.drawLine(farLeft + 3, farY, nearLeft + 3, nearY);
                            g.drawLine(farRight - 3, farY, nearRight - 3, nearY);
                            g.drawLine(farLeft + 5, farY, nearLeft + 5, nearY);
                            g.drawLine(farRight - 5, farY, nearRight - 5, nearY);
                            g.drawLine(farLeft + 7, farY, nearLeft + 7, nearY);
                            g.drawLine(farRight - 7, farY, nearRight - 7, nearY);
                            if (seg < 2) {
                                g.drawLine(farLeft + 8, farY, nearLeft + 8, nearY);
                                g.drawLine(farRight - 8, farY, nearRight - 8, nearY);
                            } else if (seg == 2) {
                                g.drawLine(farLeft + 7, farY, nearLeft + 8, nearY);
                                g.drawLine(farRight - 7, farY, nearRight - 8, nearY);
                            }
                        } else if (seg == 5) {
                            g.drawLine(farLeft + 3, farY, nearLeft + 7, nearY);
                            g.drawLine(farRight - 3, farY, nearRight - 7, nearY);
                        }
                    } else if (seg == 10) {
                        g.drawLine(farLeft + 1, farY, nearLeft + 3, nearY);
                        g.drawLine(farRight - 1, farY, nearRight - 3, nearY);
                    }
                }
            }
        }
    }

    /**
     * Draws the pane backdrop (sky and hills, plus the flag and trees in the upper pane), then,
     * far to near, the roadside signs, the start gantry and the cars. screen 0 is the upper pane,
     * with its horizon at y 96. Any other value is the lower pane, with its horizon at y 213, its
     * own hill positions (hillNearX2, hillFarX2) and no flag or trees.
     */
    private static void drawScenery(Graphics g, int screen) {
        if (screen == 0) {
            g.setClip(0, 0, 240, 193);
            g.drawImage(GameData.skyImage, 0, 0, 0);
            g.drawImage(GameData.panelImages[0], GameData.flagX, 35, 0);

            /* draw midground terrain */
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex) + 1], GameData.hillNearX, 96 - GameData.hillImages[(2 * GameData.themeIndex) + 1].getHeight(), 0);
            // Hill images come in pairs per theme, index 2 * themeIndex + 1 placed at hillNearX
            // and 2 * themeIndex at hillFarX, each bottom-aligned to the horizon and tiled at x -
            // width, x and x + width.
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex) + 1], GameData.hillNearX - GameData.hillImages[(2 * GameData.themeIndex) + 1].getWidth(), 96 - GameData.hillImages[(2 * GameData.themeIndex) + 1].getHeight(), 0);
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex) + 1], GameData.hillNearX + GameData.hillImages[(2 * GameData.themeIndex) + 1].getWidth(), 96 - GameData.hillImages[(2 * GameData.themeIndex) + 1].getHeight(), 0);

            /* draw background terrain */
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex)], GameData.hillFarX, 96 - GameData.hillImages[2 * GameData.themeIndex].getHeight(), 0);
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex)], GameData.hillFarX - GameData.hillImages[2 * GameData.themeIndex].getWidth(), 96 - GameData.hillImages[2 * GameData.themeIndex].getHeight(), 0);
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex)], GameData.hillFarX + GameData.hillImages[2 * GameData.themeIndex].getWidth(), 96 - GameData.hillImages[2 * GameData.themeIndex].getHeight(), 0);

            /* midground trees */
            g.drawImage(GameData.panelImages[14], GameData.treeX, 70, 0);
            g.drawImage(GameData.panelImages[14], GameData.treeX - GameData.panelImages[14].getWidth(), 70, 0);
            g.drawImage(GameData.panelImages[14], GameData.treeX + GameData.panelImages[14].getWidth(), 70, 0);
        } else {
            g.setClip(0, 203, 240, 117);
            g.drawImage(GameData.skyImage, 0, 117, 0);

            /* draw midground terrain */
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex) + 1], GameData.hillNearX2, 213 - GameData.hillImages[(2 * GameData.themeIndex) + 1].getHeight(), 0);
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex) + 1], GameData.hillNearX2 - GameData.hillImages[(2 * GameData.themeIndex) + 1].getWidth(), 213 - GameData.hillImages[(2 * GameData.themeIndex) + 1].getHeight(), 0);
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex) + 1], GameData.hillNearX2 + GameData.hillImages[(2 * GameData.themeIndex) + 1].getWidth(), 213 - GameData.hillImages[(2 * GameData.themeIndex) + 1].getHeight(), 0);

            /* draw background terrain */
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex)], GameData.hillFarX2, 213 - GameData.hillImages[2 * GameData.themeIndex].getHeight(), 0);
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex)], GameData.hillFarX2 - GameData.hillImages[2 * GameData.themeIndex].getWidth(), 213 - GameData.hillImages[2 * GameData.themeIndex].getHeight(), 0);
            g.drawImage(GameData.hillImages[(2 * GameData.themeIndex)], GameData.hillFarX2 + GameData.hillImages[2 * GameData.themeIndex].getWidth(), 213 - GameData.hillImages[2 * GameData.themeIndex].getHeight(), 0);
        }

        // k runs from 18 down to -2 so that nearer objects overlap farther ones; k of -1 and -2
        // only run the car loop.
        for (int k = 18; k >= -2; k--) {
            if (k >= 0) {
                nearLeft = roadLeft[k] / 1000 * 240 / 176;
                nearRight = roadRight[k] / 1000 * 240 / 176;
                farLeft = roadLeft[k + 1] / 1000 * 240 / 176;
                farRight = roadRight[k + 1] / 1000 * 240 / 176;
                nearY = roadY[k] / 1000 * 320 / 208;
                farY = roadY[k + 1] / 1000 * 320 / 208;
                // Signs follow drawTrack's distance and parity rules, but without a horizon test,
                // and stand at the row's far edge.
                int dist = (k + 1) * 5000 - trackFraction;
                int type = GameData.segmentTypes[GameData.currentTrack][(GameData.segmentCount + (trackPos + k) / 25) % GameData.segmentCount];

                /* roadside signs */
                if ((25 + trackPos + k) % 2 == 0 && (type == 1 || type == 2)) {
                    if (dist <= 0) {
                        g.drawImage(GameData.panelImages[3], farLeft - GameData.panelImages[3].getWidth(), farY - GameData.panelImages[3].getHeight(), 0);
                    } else if (dist < 50000) {
                        g.drawImage(GameData.panelImages[3 + 4 * dist / 50000], farLeft - GameData.panelImages[3 + 4 * dist / 50000].getWidth(), farY - GameData.panelImages[3 + 4 * dist / 50000].getHeight(), 0);
                    }
                }
                if ((25 + trackPos + k) % 2 == 0 && (type == -1 || type == -2)) {
                    if (dist <= 0) {
                        g.drawImage(GameData.panelImages[7], farRight, farY - GameData.panelImages[7].getHeight(), 0);
                    } else if (dist < 50000) {
                        g.drawImage(GameData.panelImages[7 + 4 * dist / 50000], farRight, farY - GameData.panelImages[7 + 4 * dist / 50000].getHeight(), 0);
                    }
                }
                if ((25 + trackPos + k) % 2 == 0 && type == 3) {
                    if (dist <= 0) {
                        g.drawImage(GameData.panelImages[18], farRight, farY - GameData.panelImages[18].getHeight(), 0);
                    } else if (dist < 50000) {
                        g.drawImage(GameData.panelImages[18 + 4 * dist / 50000], farRight, farY - GameData.panelImages[18 + 4 * dist / 50000].getHeight(), 0);
                    }
                }

                /* gantry over the start/finish line */
                if ((nearY > 96 && screen == 0 || nearY > 213 && screen != 0) && (k + trackPos + 10 * GameData.segmentCount * 25) % (GameData.segmentCount * 25) == 1) {
                    // The gantry stands on the row at track position 1, modulo the lap in
                    // subsegments, once its near edge is below the pane's horizon. Its size scales
                    // with the row's road width w = nearRight - nearLeft: two posts w/10 wide and
                    // 5w/10 tall just outside the edges, and a beam 12w/10 wide and 2w/10 tall
                    // across their tops.
                    if (screen == 0) {
                        g.setClip(0, 0, 240, 193);
                    } else {
                        g.setClip(0, 203, 240, 107);
                    }
                    g.setColor(0x00000000);
                    g.fillRect(nearLeft - (nearRight - nearLeft) / 10,
                            nearY - 5 * (nearRight - nearLeft) / 10, (nearRight - nearLeft) / 10,
                            5 * (nearRight - nearLeft) / 10);
                    g.fillRect(nearRight, nearY - 5 * (nearRight - nearLeft) / 10,
                            (nearRight - nearLeft) / 10, 5 * (nearRight - nearLeft) / 10);
                    g.fillRect(nearLeft - (nearRight - nearLeft) / 10, nearY - 5 * (nearRight - nearLeft) / 10,
                            12 * (nearRight - nearLeft) / 10, 2 * (nearRight - nearLeft) / 10);

                    // Chequers appear on the beam when this pane's racer is on lap totalLaps, or
                    // on the lap before with its segment past segmentCount - 10. There are three
                    // rows, each a third of the beam less w/40 margins: 7 squares w/13 wide at
                    // even 13ths on the first and third rows and 6 at odd 13ths on the middle row,
                    // which gives the alternating pattern.
                    if ((gameState.racers[screen].lap == gameState.racers[screen].totalLaps) ||
                            ((gameState.racers[screen].lap == gameState.racers[screen].totalLaps - 1) &&
                            (gameState.racers[screen].segment > GameData.segmentCount - 10))) {
                        g.setColor(0xff, 0xff, 0xff);

                        /* finish line */
                        for (int i = 0; i < 7; i++) {
                            g.fillRect(nearLeft + 2 * i * (nearRight - nearLeft) / 13,
                                    nearY - 5 * (nearRight - nearLeft) / 10 + (nearRight - nearLeft) / 40,
                                    (nearRight - nearLeft) / 13, (2 * (nearRight - nearLeft) / 10 - 2 * (nearRight - nearLeft) / 40) / 3);
                            if (i < 6) {
                                g.fillRect(nearLeft + (2 * i + 1) * (nearRight - nearLeft) / 13,
                                        nearY - 5 * (nearRight - nearLeft) / 10 +
                                        (nearRight - nearLeft) / 40 + (2 * (nearRight - nearLeft) / 10 - 2 * (nearRight - nearLeft) / 40) / 3,
                                        (nearRight - nearLeft) / 13, (2 * (nearRight - nearLeft) / 10 - 2 * (nearRight - nearLeft) / 40) / 3);
                            }
                            g.fillRect(nearLeft + 2 * i * (nearRight - nearLeft) / 13,
                                    nearY - 5 * (nearRight - nearLeft) / 10 + (nearRight - nearLeft) / 40 +
                                    2 * (2 * (nearRight - nearLeft) / 10 - 2 * (nearRight - nearLeft) / 40) / 3,
                                    (nearRight - nearLeft) / 13, (2 * (nearRight - nearLeft) / 10 - 2 * (nearRight - nearLeft) / 40) / 3);
                        }
                    }

                    /* start lights */
                    if ((gameState.racers[screen].lap == -1) ||
                            ((gameState.racers[screen].lap == 0) && (gameState.racers[screen].segment < 5))) {
                        // Start lights show while the pane's racer is on lap -1 or in the first 5
                        // segments of lap 0. The image is panelImages 11 while countdown is below
                        // 12, 12 while it is below 36, and 13 otherwise. Seven lights are spaced
                        // w/10 apart about the road centre, with their bottoms 3 px above the
                        // beam's lower edge, and are drawn only when w/10 exceeds the image
                        // height.
                        int n = 13;
                        if (GameData.countdown < 12) {
                            n = 11;
                        } else if (GameData.countdown < 36) {
                            n = 12;
                        }

                        for (int i = -3; i < 4; i++) {
                            if ((nearRight - nearLeft) / 10 > GameData.panelImages[n].getHeight()) {
                                g.drawImage(GameData.panelImages[n],
                                        i * (nearLeft - nearRight) / 10 + (nearLeft + nearRight) / 2 - GameData.panelImages[n].getWidth() / 2,
                                        nearY - 3 * (nearRight - nearLeft) / 10 - 3 - GameData.panelImages[n].getHeight(), 0);
                            }
                        }
                    }
                }
            }

            /* draw cars */
            for (int n = 0; n < 10; n++) {
                // Same match as in drawTrack: a car is drawn on the row whose track position
                // equals its own, if finishTicks is below 36 and it has been projected at least
                // once.
                if (gameState.racers[n].finishTicks < 36 && (k - 1 + trackPos + GameData.segmentCount * 25) % (GameData.segmentCount * 25)
                        == (gameState.racers[n].subsegment + gameState.racers[n].segment * 25 + GameData.segmentCount * 25 - 1) % (GameData.segmentCount * 25)
                        && (carX[n] != 0 || carY[n] != 0)) {
                    // gap is in fifths of a subsegment as in drawTrack, but the camera term is
                    // reduced modulo the lap before subtracting, and up to three quarters of a lap
                    // ahead still counts as ahead. E.g. with segmentCount 40 (5000 units a lap), a
                    // car 20 units ahead gives gap 20 and size step 4, while one a single unit
                    // behind gives 4999, above 3750, so -1.
                    int gap = (10 * GameData.segmentCount * 25 * 5
                            + (gameState.racers[n].fraction / 1000 + gameState.racers[n].subsegment * 5 + gameState.racers[n].segment * 25 * 5)
                            - (trackFraction / 1000 + trackPos * 5) % (GameData.segmentCount * 25 * 5)) % (GameData.segmentCount * 25 * 5);
                    if (gap > 3 * GameData.segmentCount * 25 * 5 / 4) {
                        gap = -1;
                    }
                    int frame;
                    if (n == 0) {
                        frame = 0;
                        if (gameState.racers[0].steer > 0) {
                            frame = 8;
                        } else if (gameState.racers[0].steer < 0) {
                            frame = 16;
                        }
                    } else if (n == GameData.playerIndex) {
                        frame = 48;
                        if (gameState.racers[GameData.playerIndex].steer > 0) {
                            frame = 56;
                        } else if (gameState.racers[GameData.playerIndex].steer < 0) {
                            frame = 64;
                        }
                    } else {
                        frame = 24;
                        if (gameState.racers[n].steer > 0) {
                            frame = 32;
                        } else if (gameState.racers[n].steer < 0) {
                            frame = 40;
                        }
                    }
                    int scale = 0;
                    if (gap >= 0) {
                        scale = Math.min(7, gap * 8 / 40);
                        frame += scale;
                    }
                    // The car must be below its pane's horizon. The clip is narrowed to the pane
                    // (0..193 or 203..310) while the sprite and its overlay are drawn, then
                    // widened again to 0..203 or 203..320.
                    if (carY[n] / 1000 > 96 && screen == 0 || carY[n] / 1000 > 213 && screen != 0) {
                        if (screen == 0) {
                            g.setClip(0, 0, 240, 193);
                        } else {
                            g.setClip(0, 203, 240, 107);
                        }
                        g.drawImage(GameData.carImages[frame], carX[n] / 1000 - GameData.carImages[frame].getWidth() / 2,
                                carY[n] / 1000 - GameData.carImages[frame].getHeight(), 0);
                        if (screen == 0) {
                            g.setClip(0, 0, 240, 203);
                        } else {
                            g.setClip(0, 203, 240, 117);
                        }
                        if (GameData.level % 2 == 0 && gameState.racers[n].speed > 0) {
                            if (screen == 0) {
                                g.setClip(0, 0, 240, 193);
                            } else {
                                g.setClip(0, 203, 240, 107);
                            }
                            g.drawImage(GameData.carImages[72 + scale], carX[n] / 1000 - GameData.carImages[72 + scale].getWidth() / 2,
                                    carY[n] / 1000 - GameData.carImages[72 + scale].getHeight(), 0);
                            if (screen == 0) {
                                g.setClip(0, 0, 240, 203);
                            } else {
                                g.setClip(0, 203, 240, 117);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Road view for one pane. It sets the theme's grass colours and the camera from
     * racers[screen], projects rows and cars as drawTrack does, fills the pane's ground, then
     * calls drawRoad and drawScenery, which read the state left here. screen 0 uses a projection
     * base of 74 and a ground clip of 96..193; other values use 150 and 213..310.
     */
    private static void drawPerspective(Graphics g, int screen) {
        grassNearLightR = 171;
        grassNearLightG = 210;
        grassNearLightB = 30;
        grassNearDarkR = 130;
        grassNearDarkG = 163;
        grassNearDarkB = 2;
        grassFarLightR = 171;
        grassFarLightG = 210;
        grassFarLightB = 30;
        grassFarDarkR = 159;
        grassFarDarkG = 196;
        grassFarDarkB = 2;
        if (GameData.themeIndex == 0) {
            grassNearLightR = 55;
            grassNearLightG = 62;
            grassNearLightB = 62;
            grassNearDarkR = 38;
            grassNearDarkG = 53;
            grassNearDarkB = 57;
            grassFarLightR = 55;
            grassFarLightG = 62;
            grassFarLightB = 62;
            grassFarDarkR = 50;
            grassFarDarkG = 58;
            grassFarDarkB = 57;
        } else if (GameData.themeIndex == 1) {
            grassNearLightR = 227;
            grassNearLightG = 217;
            grassNearLightB = 117;
            grassNearDarkR = 199;
            grassNearDarkG = 189;
            grassNearDarkB = 100;
            grassFarLightR = 227;
            grassFarLightG = 217;
            grassFarLightB = 117;
            grassFarDarkR = 219;
            grassFarDarkG = 206;
            grassFarDarkB = 100;
        }

        trackPos = gameState.racers[screen].segment * 25 + gameState.racers[screen].subsegment;
        trackFraction = gameState.racers[screen].fraction;

        // In state 3 with no gauge at 0, the view is pinned to track position 0 with no fraction,
        // instead of following the racer.
        if ((gameState.racers[screen].state == 3) &&
                (gameState.racers[screen].gauges[0] != 0) &&
                (gameState.racers[screen].gauges[1] != 0) &&
                (gameState.racers[screen].gauges[2] != 0) &&
                (gameState.racers[screen].gauges[3] != 0) &&
                (gameState.racers[screen].gauges[4] != 0)) {
            trackPos = 0;
            trackFraction = 0;
        }

        /* project the visible segments */
        int focal = 12000 * 7 / (20 * SineTable.sin(100) / 10000);
        int offset = -(5000 * SineTable.sin(2 * GameData.trackCurves[GameData.currentTrack][(GameData.segmentCount + (trackPos - 1) / 25) % GameData.segmentCount]) / 10000);
        int angle = -GameData.trackCurves[GameData.currentTrack][(GameData.segmentCount + (trackPos - 1) / 25) % GameData.segmentCount];
        int depth = -trackFraction - 5000;
        for (int seg = -1; seg < 19; seg++) {
            int type = GameData.segmentTypes[GameData.currentTrack][(GameData.segmentCount + (trackPos + seg) / 25) % GameData.segmentCount];
            int left = offset - (type == -3 ? 20000 : 10000);
            int right = offset + (type == 3 ? 20000 : 10000);
            // Same projection as drawTrack, with a factor of 132 for both height and width and a
            // pane-dependent row base; cars are converted to screen space with 320/208 and 240/176
            // straight away.
            roadY[seg + 1] = 1000 * ((screen == 0 ? 74 : 150) + focal * (132 * SineTable.sin(100) / 10000) / (12000 + depth));
            roadLeft[seg + 1] = 1000 * (88 + left * (132 * SineTable.sin(100) / 10000) / (12000 + depth));
            roadRight[seg + 1] = 1000 * (88 + right * (132 * SineTable.sin(100) / 10000) / (12000 + depth));
            for (int n = 0; n < 10; n++) {
                if ((seg - 1 + trackPos + GameData.segmentCount * 25) % (GameData.segmentCount * 25)
                        == (gameState.racers[n].subsegment + gameState.racers[n].segment * 25 + GameData.segmentCount * 25 - 1) % (GameData.segmentCount * 25)) {
                    int carAngle = angle + GameData.trackCurves[GameData.currentTrack][(GameData.segmentCount + gameState.racers[n].segment) % GameData.segmentCount];
                    int carDepth = depth + gameState.racers[n].fraction * SineTable.cos(2 * carAngle) / 10000;
                    int carOffset = 0 + offset + gameState.racers[n].lateralPos + gameState.racers[n].fraction * SineTable.sin(2 * carAngle) / 10000;
                    carY[n] = 0;
                    carX[n] = 0;
                    carY[n] = 1000 * ((screen == 0 ? 74 : 150) + focal * (132 * SineTable.sin(100) / 10000) / (12000 + carDepth)) * 320 / 208;
                    carX[n] = 1000 * (88 + carOffset * (132 * SineTable.sin(100) / 10000) / (12000 + carDepth)) * 240 / 176;
                }
            }
            angle += GameData.trackCurves[GameData.currentTrack][(GameData.segmentCount + (trackPos + seg) / 25) % GameData.segmentCount];
            int step = 5000 * SineTable.cos(2 * angle) / 10000;
            int drift = 0;
            if (seg >= 0) {
                drift = 5000 * SineTable.sin(2 * angle) / 10000;
            }
            if (step < 0) {
                step = 0;
            }
            /* narrow the road where it turns away steeply */
            while (step < 2000 && step != 0) {
                // Same narrowing as in drawTrack: step doubles and the row's width halves about
                // its centre until step reaches 2000.
                step *= 2;
                drift *= 2;
                int mid = (roadLeft[seg + 1] + roadRight[seg + 1]) / 2;
                roadLeft[seg + 1] = (mid + roadLeft[seg + 1]) / 2;
                roadRight[seg + 1] = (mid + roadRight[seg + 1]) / 2;
            }
            depth += step;
            offset = seg >= 0 ? offset + drift : 0;
        }

        if (screen == 0) {
            // For the upper pane the clip covers y 96..193, so the 107-px fill is cut at the pane
            // bottom; drawRoad then draws inside this same clip.
            g.setClip(0, 96, 240, 97);
            g.setColor(grassFarLightR, grassFarLightG, grassFarLightB);
            g.fillRect(0, 96, 240, 107);
        } else {
            g.setClip(0, 213, 240, 97);
            g.setColor(grassFarLightR, grassFarLightG, grassFarLightB);
            g.fillRect(0, 213, 240, 107);
        }
        // Order matters here: drawRoad and drawScenery read roadLeft, roadRight, roadY, carX,
        // carY, trackPos and trackFraction as just computed, and the scenery is painted on top of
        // the road.
        drawRoad(g, screen);
        drawScenery(g, screen);
    }
}
