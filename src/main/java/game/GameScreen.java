/*
 * Runs a one-screen solitaire card game on a 128x128 canvas: seven columns, a deck, a dealt pile
 * and four foundations. It also runs the intro, the menus, the options, the high-score table and
 * name entry. A thread started by the constructor repaints in a loop, and paint dispatches on
 * _mainState once per frame. Each loading state takes two frames, so a loading picture shows
 * before images are created. Key events write press and release states into _keyMap, and the
 * per-frame update methods read it and consume a press by writing -1. Cards live in one fixed
 * array, each tagged with its pile and its height there, while _size holds each pile's height;
 * scores, names and language persist in one record.
 */
package game;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Acts as the canvas, the input handler and the Runnable whose run loop drives every frame, so all
 * game state sits in instance fields shared between the event callbacks and the paint thread.
 */
class GameScreen extends FullCanvas implements Runnable {


    /**
     * Fixed drawing area used for clipping, for centring the intro picture and for the text output
     * constructor, whatever the real display size is.
     */
    private static final int SCR_W = 128, SCR_H = 128;

    // screen states
    final static byte S_INTRO = 0, S_LOAD_BEGIN = 1, S_LOAD_GAME = 2, S_LOAD_MENU = 3, S_MENU = 4, S_GAME = 5, S_EXIT = 6;

    // picture indexes
    final static byte BG = 4, PANDA = 13, PANDA_TURN = 16, CARDBACK = 5, PANDA_GO = 14;
    /**
     * These values index _img; CARDBACK and CARD_BACK are both 5, so the deck back picture and the
     * face-down card picture are one slot.
     */
    final static byte PANDA_MISC = 15, PANDA_SLEEP = 17, HAND = 11, HAND_2 = 12, CARD_BACK = 5, CARD_FRONT = 6;
    final static byte CARD_TURN = 7, CARD_FONT_BLACK = 8, CARD_FONT_RED = 9, CARD_SIGNS = 10;
    final static byte PANDA_NO = 18, PANDA_PAUSE = 19, PANDA_WIN = 20, SCORE = 21, FONT_SCORE = 22, FLAGS = 23;
    final static byte LOAD = 0, MENU_SCR = 1, HELP = 2;

    /**
     * Size of _img; every picture index above must stay below 24.
     */
    final static byte NB_IMG = 24;

    // font
    final static byte FONT = 2, NB_KEY = 18;
    /**
     * Slot 3 holds the menu cursor strip; its frames 0-2 are drawn on the left of a selection and
     * frames 3-5 on the right.
     */
    final static byte CURSOR = 3;

    // key map indexes
    final static byte KEY_SOFT1 = 0, KEY_SOFT2 = 1, KEY_UP = 2, KEY_DOWN = 3, KEY_LEFT = 4, KEY_RIGHT = 5;
    /**
     * These values index _keyMap, whose length NB_KEY (18) covers indexes 0 to 17.
     */
    final static byte KEY_NUM0 = 6, KEY_NUM1 = 7, KEY_NUM2 = 8, KEY_NUM3 = 9, KEY_NUM4 = 10, KEY_NUM5 = 11;
    final static byte KEY_NUM6 = 12, KEY_NUM7 = 13, KEY_NUM8 = 14, KEY_NUM9 = 15, KEY_STAR = 16, KEY_POUND = 17;

    // graphics handling
    Image2 _img[], _media, _backImages[];
    /**
     * Set afresh at the start of each Update_Menu call: _ok for soft key 1 or 5, _back for soft
     * key 2, so each menu screen sees at most one of them per frame.
     */
    boolean _ok, _back;
    /**
     * _cptCurs cycles 0 to 5 and drives the cursor animation frame (value >> 1); _cptLetter drives
     * the blinking letter in name entry; _cptBack records whether the card-back pictures were
     * loaded.
     */
    int _cursX, _cursY, _cptCurs, _cptLetter, _cptBack;

    // card signs
    final static byte PIQUE = 0, TREFLE = 1, COEUR = 2, CARREAU = 3;

    // position of the back label
    final static int BACK_X[] = {75, 75, 85, 80, 60, 70}, BACK_Y = 118;

    // language
    final static byte CHOOSE_LANG = 7;

    // loop controls
    boolean bDrawing;

    /**
     * Set to false in the constructor; the run loop is controlled by _mainState instead.
     */
    boolean bRunning;
    boolean mPaint;
    /**
     * Time at which the run loop requested the current frame; paint sleeps until 50 ms have passed
     * since then, which caps the loop at about 20 frames per second.
     */
    long last_paint = 0;
    Random _rand = null;

    // text output
    MultiOutPut mu = null;

    // game constants
    final static byte MAIN = 0, PLAYING = 1, WIN = 2, DEAL_BY_3 = 1, DEAL_BY_1 = 0, GIVE_CARDS = 0;
    /**
     * Also the bound of every loop over _cards; the constructor fills indexes 0 to 51 as four
     * suits of 13.
     */
    final static byte NB_CARD = 52;

    // card piles: 7 columns, deck, picked cards and 4 foundations
    final static byte UP_1 = 0, UP_2 = 1, UP_3 = 2, UP_4 = 3, UP_5 = 4, UP_6 = 5, UP_7 = 6;
    /**
     * Pile numbers: 0-6 are the columns, 7 the face-down deck, 8 the dealt cards and 9-12 the
     * foundations; they index _size and are stored in each card's _scrPosition.
     */
    final static byte PACKET = 7, PICK = 8, DOWN_1 = 9, DOWN_2 = 10, DOWN_3 = 11, DOWN_4 = 12;

    // controls
    final static byte SCORES = 1, OPTIONS = 3, CREDITS = 4, ENTER_SCORE = 6;
    /**
     * Per-key state: 1 to 20 means held, counting frames when keyUpdate runs; -1 means just
     * released or consumed, then -2, then 0 for idle. Most checks read "> 0" as pressed.
     */
    byte[] _keyMap;
    /**
     * _mainState picks the paint branch (S_ constants), _menuState the menu screen and _gameState
     * the game phase (MAIN, PLAYING, WIN).
     */
    int _mainState, _menuState, _gameState;

    // game variables
    byte _deal, _lang, _help, _curs, _cardBack;
    /**
     * Indexes 0-12 are PIQUE, 13-25 COEUR, 26-38 CARREAU and 39-51 TREFLE, each running ace to
     * king (value 1 to 13).
     */
    Card _cards[];
    /**
     * _src is the pile the held cards came from, _cursorPos the pile under the hand, and
     * _pickedFamily/_pickedValue the suit and value of the lowest held card; _pickedFamily plus 9
     * gives the foundation the down key jumps to.
     */
    byte _src, _cursorPos, _pickedFamily, _pickedValue, _nbLetter;
    /**
     * _picking is true while cards are held by the hand; _pickedRed is the colour of the held card
     * used by the alternate-colour rule.
     */
    boolean _picking, _pickedRed;
    /**
     * _size[p] is the card count of pile p, and a card is on top of pile p when its _pilePosition
     * equals _size[p]. _down[family][value-1] flags cards that already scored on a foundation.
     * _nbPicked counts the column cards selected from the top.
     */
    byte _size[], _down[][], _nbPicked, _tmpLetter[], _names[], _highScores[], _animPanda, _framePanda;
    /**
     * _noRelease shows the refusal pose for about 16 frames after a move that breaks the rules;
     * _enterScore asks the menu loader to open name entry.
     */
    boolean _paused, _noRelease, _enterScore;
    /**
     * _cptAction counts frames since the last key press (reset in keyPressed) and makes the panda
     * sleep past 80; _cptScore drives the score decay; _cptPick runs the deal animation (0 means
     * none); _cptLoad splits each loading state into two frames.
     */
    int _cptPanda, _cptAction, _cptMain, _cptWin, _score, _cptScore, _cptAnim, _cptPick, _cptLoad;
    /**
     * _cursorX/_cursorY is where the hand is drawn; _destX/_destY is where Draw_Game wants it, and
     * Update_Cursor eases the one toward the other.
     */
    int _cursorX, _cursorY, _destX, _destY;
    /**
     * Once a horizontal move wraps round the columns, the hand jumps straight to its target each
     * frame instead of sliding 15 pixels at a time.
     */
    boolean _cross;


    /**
     * Kept so the exit menu item can call destroyApp.
     */
    game_2 midlet;

    // constructor
    public GameScreen(game_2 midlet) {

        // init var
        last_paint = 0;
        // Created in GameInit, which runs next.
        _rand = null;
        // The paint thread starts in the intro state and leaves it after more than 10 frames of
        // the run loop.
        _mainState = S_INTRO;

        // Set at the start of every paint and never cleared in this class.
        bDrawing = false;
        bRunning = false;

        // keep the midlet
        this.midlet = midlet;

        // initialise game resources
        GameInit();

        // show game
        new Thread(this).start();

    }
///// DRAW

    // return the absolute value of the integer passed to it
    int Abs(int val) {
        // Used by Give_New_Cards to turn the possibly negative remainder of nextInt() % 52 into a
        // slot from 0 to 51.
        if (val >= 0) return val;
        return -val;
    }

    // display a card
    void Draw_Card(Graphics view, byte num) {
        // v becomes the image slot of the value digits, picked by card colour.
        int v;
        // Hidden cards draw nothing at all; face-down cards draw the shared back picture instead
        // of a face.
        if (!_cards[num]._hidden) {
            // Draws the face, then the value frame 2 pixels right and 1 down, then the suit frame
            // from _family at 4 right and 9 down.
            if (_cards[num]._front) {
                _img[CARD_FRONT].draw(view, _cards[num]._posX, _cards[num]._posY, Graphics.TOP | Graphics.LEFT);
                // Red and black values come from two strips with the same frame order, so only the
                // strip slot differs.
                if (_cards[num]._isRed) v = CARD_FONT_RED;
                else v = CARD_FONT_BLACK;
                // The value strip is ordered ace, king, queen, jack, then 2 to 10: ace gives frame
                // 0, 2-10 give value+2 (frames 4-12), and 11-13 give 14-value, so a queen (12)
                // uses frame 2 and a king (13) frame 1.
                if (_cards[num]._value == 1)
                    _img[v].drawFrame(view, _cards[num]._posX + 2, _cards[num]._posY + 1, _cards[num]._value - 1);
                else if (_cards[num]._value <= 10)
                    _img[v].drawFrame(view, _cards[num]._posX + 2, _cards[num]._posY + 1, _cards[num]._value + 2);
                else
                    _img[v].drawFrame(view, _cards[num]._posX + 2, _cards[num]._posY + 1, 14 - _cards[num]._value);
                // The suit frame equals the PIQUE/TREFLE/COEUR/CARREAU constant, 0 to 3.
                _img[CARD_SIGNS].drawFrame(view, _cards[num]._posX + 4, _cards[num]._posY + 9, _cards[num]._family);
            } else
                _img[CARD_BACK].draw(view, _cards[num]._posX, _cards[num]._posY, Graphics.TOP | Graphics.LEFT);
        }
    }

    // display game main screen
    void Draw_Game(Graphics view) {
        // Draws a whole game frame in back-to-front order: background, score, panda, columns,
        // dealt pile, deck, foundations, held cards, then the hand and soft-key labels. It also
        // sets _destX/_destY, which the next Update_Cursor uses.
        int i, h, d, u;
        // draw background
        _img[BG].draw(view, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The four score digits are laid out 5 pixels apart from x=34, thousands first.
        _img[SCORE].draw(view, 30, 94, Graphics.TOP | Graphics.LEFT);
        // Splits _score into decimal digits, e.g. 1234 gives h=1, d=2, u=3, i=4; scores of 10000
        // or more would give h above 9.
        h = _score / 1000;
        d = (_score - (h * 1000)) / 100;
        u = (_score - (h * 1000) - (d * 100)) / 10;
        i = _score % 10;
        _img[FONT_SCORE].drawFrame(view, 34, 97, h);
        _img[FONT_SCORE].drawFrame(view, 39, 97, d);
        _img[FONT_SCORE].drawFrame(view, 44, 97, u);
        _img[FONT_SCORE].drawFrame(view, 49, 97, i);
        // The pose is chosen by priority: win, then pause, then refusal, then sleep after 80 idle
        // frames, then the idle cycle, and the grab pose while holding cards.
        if (_gameState == WIN) _animPanda = PANDA_WIN;
        else if (_paused) _animPanda = PANDA_PAUSE;
        else if (_noRelease) {
            // The refusal pose lasts until _cptPanda passes 15, about 16 frames, and then clears
            // _noRelease itself.
            _animPanda = PANDA_NO;
            _cptPanda++;
            // Resetting _framePanda makes the next animation start at its first frame.
            if (_cptPanda > 15) {
                _cptPanda = 0;
                _framePanda = 0;
                _noRelease = false;
            }
        } else if ((_cptAction > 80))
        {
            // panda sleep
            _animPanda = PANDA_SLEEP;
            // Holding _cptAnim at 0 while asleep makes the idle cycle restart from the plain pose
            // after the next key press.
            _cptAnim = 0;
        } else if (_picking == false) {
            // not picking a card
            _animPanda = PANDA;
            // _cptAnim runs 0 to 75 (wrapped in Update_Game); frames 10-19 and 45-54 use the misc
            // pose, frames 25-32 and 62-69 the turn pose, and the rest the plain pose.
            if ((_cptAnim >= 10 && _cptAnim < 20) || (_cptAnim >= 45 && _cptAnim < 55))
                _animPanda = PANDA_MISC;
            else if (((_cptAnim >= 25 && _cptAnim < 33) || (_cptAnim >= 62 && _cptAnim < 70)))
                _animPanda = PANDA_TURN;
        } else {
            // picking a card
            _animPanda = PANDA_GO;
        }
        // Each animated pose steps _framePanda once per frame and shows frame _framePanda >> 1, so
        // every picture frame lasts two game frames.
        switch (_animPanda) {
            case PANDA:
                _img[PANDA].draw(view, 85, 85, Graphics.TOP | Graphics.LEFT);
                break;

            case PANDA_GO:
                // The grab cycle runs 0 to 20: counts 0-3 show frames 0 and 1, counts 4-15 hold
                // frame 2, and counts 16-20 show the plain panda before it repeats.
                _framePanda++;
                if (_framePanda > 20)
                    _framePanda = 0;
                // Frames of this strip are drawn at 70,65, up and left of the 85,85 spot used by
                // the plain panda.
                if (_framePanda < 4)
                    _img[PANDA_GO].drawFrame(view, 70, 65, _framePanda >> 1);
                else if (_framePanda < 16)
                    _img[PANDA_GO].drawFrame(view, 70, 65, 2);
                else
                    _img[PANDA].draw(view, 85, 85, Graphics.TOP | Graphics.LEFT);
                break;

            case PANDA_MISC:
                _framePanda++;
                // Counts 0-4 give frames 0, 0, 1, 1, 2 of the 3-frame strip.
                if (_framePanda > 4)
                    _framePanda = 0;
                _img[PANDA_MISC].drawFrame(view, 85, 85, _framePanda >> 1);
                break;

            case PANDA_TURN:
                _framePanda++;
                if (_framePanda > 6)
                    _framePanda = 0;
                _img[PANDA_TURN].drawFrame(view, 85, 85, _framePanda >> 1);
                break;

            case PANDA_SLEEP:
                _framePanda++;
                // After the first pass the count wraps to 2, not 0, so the sleep cycle skips frame
                // 0 and alternates frames 1 and 2.
                if (_framePanda > 4)
                    _framePanda = 2;
                _img[PANDA_SLEEP].drawFrame(view, 85, 75, _framePanda >> 1);
                break;

            case PANDA_NO:
                _img[PANDA_NO].draw(view, 75, 70, Graphics.TOP | Graphics.LEFT);
                break;

            case PANDA_PAUSE:
                _img[PANDA_PAUSE].draw(view, 70, 65, Graphics.TOP | Graphics.LEFT);
                break;

            case PANDA_WIN:
                _framePanda++;
                // The win strip is drawn one frame per game frame, cycling 0 to 5 of its 6 frames.
                if (_framePanda > 5)
                    _framePanda = 0;
                _img[PANDA_WIN].drawFrame(view, 80, 85, _framePanda);
                break;
            default:
                break;
        }

        // Draws column cards by height, from position 1 up to 19, so higher cards overlap lower
        // ones; held cards are skipped here and drawn last.
        for (h = 1; h < 20; h++)
            for (i = 0; i < NB_CARD; i++)
                if (_cards[i]._scrPosition <= 6 && _cards[i]._pilePosition == h && !_cards[i]._pickedUp)
                    Draw_Card(view, (byte) i);
        // While the deal animation runs the dealt pile is hidden; afterwards its at most three
        // cards are drawn bottom to top.
        if (_cptPick == 0)
            for (h = 1; h < 4; h++)
                for (i = 0; i < NB_CARD; i++)
                    if (_cards[i]._scrPosition == 8 && _cards[i]._pilePosition == h && !_cards[i]._pickedUp)
                        Draw_Card(view, (byte) i);
        // _size[7] is the deck count; the back picture stays while any card remains.
        if (_size[7] > 0)
            _img[CARDBACK].draw(view, 1, 71, Graphics.TOP | Graphics.LEFT);
        // The animated deal picture moves right by 4 pixels per frame while _cptPick is 1 or 2.
        if (_cptPick > 0)
            _img[CARD_TURN].draw(view, 6 + 4 * _cptPick, 71, Graphics.TOP | Graphics.LEFT);
        // Only the top card of each foundation is drawn, since lower ones are covered.
        for (h = 9; h < 13; h++)
            for (i = 0; i < NB_CARD; i++)
                if (_cards[i]._scrPosition == h && !_cards[i]._pickedUp && _cards[i]._pilePosition == _size[h])
                    Draw_Card(view, (byte) i);
        // Several held cards are drawn in _pickedPosition order 0 to 12 so they stack like the
        // column they came from.
        if (_nbPicked == 1) {
            for (i = 0; i < NB_CARD; i++)
                if (_cards[i]._pickedUp) Draw_Card(view, (byte) i);
        } else {
            for (i = 0; i < 13; i++) {
                for (h = 0; h < NB_CARD; h++)
                    if (_cards[h]._pickedUp && _cards[h]._pickedPosition == i)
                        Draw_Card(view, (byte) h);
            }
        }
        // Target of the hand for each pile; x for the columns is 8 + 17 * column, so column 3
        // gives 59.
        if (_cursorPos <= 6) {
            if (_picking == false) {
                // Not holding: the hand points at the lowest selected card. A column of 5 cards
                // with 1 selected gives 5*5 - 1 - 0 = 24; with 2 selected it rises to 19.
                _destX = 8 + 17 * _cursorPos;
                _destY = 5 * _size[_cursorPos] - 1 - (_nbPicked - 1) * 5;
            } else {
                // Holding: the hand drops below the top card, 9 + 5*5 = 34 for a column of 5.
                _destX = 8 + 17 * _cursorPos;
                _destY = 9 + 5 * _size[_cursorPos];
            }
        } else if (_cursorPos == 7) {
            _destX = 5;
            _destY = 73;
        } else if (_cursorPos == 8) {
            if (_picking == false) {
                // Points at the top dealt card, 6 pixels further right for each card in the dealt
                // pile.
                _destX = 20 + 6 * _size[8];
                _destY = 73;
            } else {
                _destX = 21 + 6 * _size[8];
                _destY = 78;
            }
        } else {
            if (_picking == false) {
                // The foundations start at x=7 and are spaced 17 pixels apart (pile 9 gives 7,
                // pile 12 gives 58).
                _destX = 7 + 17 * (_cursorPos - 9);
                _destY = 106;
            } else {
                _destX = 7 + 17 * (_cursorPos - 9);
                _destY = 106;
            }
        }
        // During the deal animation the hand is hidden; _cptPick runs 1, 2 and back to 0 over
        // three frames.
        if (_cptPick > 0) {
            _cptPick++;
            if (_cptPick > 2) _cptPick = 0;
        } else {
            if (_picking == false)
                _img[HAND].draw(view, _cursorX, _cursorY, Graphics.TOP | Graphics.LEFT);
            else
                _img[HAND_2].draw(view, _cursorX, _cursorY, Graphics.TOP | Graphics.LEFT);
        }
        // The soft-key labels reflect pause: "Pause" while playing, and the back label plus "Menu"
        // while paused; none are drawn after a win.
        if (_gameState != WIN) {
            if (_paused == false)
                mu.print(view, 88, 120, "Pause");
            else {
                // BACK_X gives the x of the back label for each of the six languages, so _lang
                // must be 0 to 5 here.
                mu.print(view, BACK_X[_lang], 118, 9);
                mu.print(view, 2, 120, "Menu");
            }
        }
    }

///// GAME

    // initialise game resources
    void GameInit() {
        /* creation of the various objects necessary to play */
        _rand = new Random();
        // Every slot of _keyMap starts at 0, the idle state.
        _keyMap = new byte[NB_KEY];
        _img = new Image2[NB_IMG];
        // The 52 card objects are made once and reused for every deal; Give_New_Cards only
        // rewrites their positions.
        _cards = new Card[NB_CARD];
        // One count for each of the 13 piles, 0 to 12.
        _size = new byte[13];
        // Indexed by family (0-3) and value-1 (0-12), cleared at the start of each game.
        _down = new byte[4][13];
        // Five scores stored divided by 10, kept in ascending order with index 0 the lowest.
        _highScores = new byte[5];
        // Three letters for each of the five scores, stored as characters 'a' to 'z'.
        _names = new byte[15];
        _tmpLetter = new byte[3];
        // Card i+1 of a suit takes value i+1, so each suit block runs ace (1) to king (13).
        for (byte i = 0; i < 13; i++) {
            _cards[i] = new Card(this, PIQUE, (byte) (i + 1));
            _cards[i + 13] = new Card(this, COEUR, (byte) (i + 1));
            _cards[i + 26] = new Card(this, CARREAU, (byte) (i + 1));
            _cards[i + 39] = new Card(this, TREFLE, (byte) (i + 1));
        }
        // Sets the default scores, names and _lang, then overwrites them from the record store
        // when a record exists.
        Load_Records();
        // Default options until the player picks others in the options menu; they are not saved.
        _deal = DEAL_BY_3;
        _cardBack = 0;
    }

    // function that pours and positions cards
    void Give_New_Cards() {
        byte w, i, j, k, x[];
        // x[i] is the random slot, 0 to 51, that card i takes in the deal.
        x = new byte[NB_CARD];
        for (i = 0; i < NB_CARD; i++) {
            // Rejection sampling: a slot is redrawn until no earlier card has it, so the 52 slots
            // form a permutation.
            j = 0;
            while (j == 0) {
                j = 1;
                // nextInt() may be negative, so the remainder lies in -51..51 and Abs folds it
                // into 0..51.
                x[i] = (byte) Abs(_rand.nextInt() % NB_CARD);
                for (k = 0; k < i; k++)
                    if (x[k] == x[i]) j = 0;
            }
        }
        // Column c starts with c+1 cards (1 to 7, 28 in all), which leaves 24 for the deck.
        for (i = 0; i < 7; i++) _size[i] = (byte) (i + 1);
        // The dealt pile and all four foundations start empty.
        _size[7] = 24;
        _size[8] = 0;
        for (i = 9; i < 13; i++) _size[i] = 0;
        // Maps slots to piles: slot 0 goes to column 0, slots 1-2 to column 1, 3-5 to column 2, up
        // to 21-27 for column 6, and 28-51 to the deck as positions 1 to 24. Slot 12, for example,
        // becomes column 4 position 12-9 = 3.
        for (i = 0; i < NB_CARD; i++) {
            _cards[i]._pickedUp = false;
            // Slot 0 uses a literal 1, since x[i] - 0 would give position 0.
            if (x[i] == 0) {
                _cards[i]._scrPosition = 0;
                _cards[i]._pilePosition = 1;
            } else if (x[i] <= 2) {
                _cards[i]._scrPosition = 1;
                _cards[i]._pilePosition = x[i];
            } else if (x[i] <= 5) {
                _cards[i]._scrPosition = 2;
                _cards[i]._pilePosition = (byte) (x[i] - 2);
            } else if (x[i] <= 9) {
                _cards[i]._scrPosition = 3;
                _cards[i]._pilePosition = (byte) (x[i] - 5);
            } else if (x[i] <= 14) {
                _cards[i]._scrPosition = 4;
                _cards[i]._pilePosition = (byte) (x[i] - 9);
            } else if (x[i] <= 20) {
                _cards[i]._scrPosition = 5;
                _cards[i]._pilePosition = (byte) (x[i] - 14);
            } else if (x[i] <= 27) {
                _cards[i]._scrPosition = 6;
                _cards[i]._pilePosition = (byte) (x[i] - 20);
            } else {
                _cards[i]._scrPosition = 7;
                _cards[i]._pilePosition = (byte) (x[i] - 27);
            }
            // Only the top card of each column is turned face up; deck cards and buried column
            // cards stay face down.
            _cards[i]._front = false;
            for (w = 0; w < 7; w++)
                if ((_cards[i]._scrPosition == w && _size[w] == _cards[i]._pilePosition)) _cards[i]._front = true;
        }
    }

    // load save (name, score, ...)
    void Load_Records() {
        RecordStore rs;
        // Record layout: bytes 0-4 the scores, 5-19 the names (three per score), 20 the language.
        byte[] record = new byte[21];
        try {
            // Defaults first, so they stay in place if the store cannot be opened or read: scores
            // 5 to 25 (shown as 50 to 250) and names "zzz".
            for (byte i = 0; i < 5; i++)
                _highScores[i] = (byte) (5 * (i + 1));
            for (byte i = 0; i < 15; i++)
                _names[i] = 'z';
            // -1 means no language chosen yet, which makes S_LOAD_BEGIN open the language screen.
            _lang = -1;
            // Opened with create=true, so the store exists on first launch.
            rs = RecordStore.openRecordStore("KawaiRecord", true);
            // Record id 1 is the only record this class reads or writes.
            if (rs.getNumRecords() > 0) {
                rs.getRecord(1, record, 0);
                for (byte i = 0; i < 5; i++)
                    _highScores[i] = record[i];
                for (byte i = 0; i < 15; i++)
                    _names[i] = record[i + 5];
                _lang = record[20];
            } else rs.addRecord(record, 0, record.length);
            // Any exception skips the rest, keeping whatever values were already set.
            rs.closeRecordStore();
        } catch (Exception x) {
        }
        // Requests collection of the buffers after the store access.
        System.gc();
    }

    // remove direction keys (for cards move)
    void Reset_Direction_Keys() {
        // Marks direction keys as released, so a press moves the hand or the flag selection once
        // and not on every frame it is held.
        _keyMap[KEY_UP] = -1;
        _keyMap[KEY_DOWN] = -1;
        _keyMap[KEY_LEFT] = -1;
        _keyMap[KEY_RIGHT] = -1;
        _keyMap[KEY_NUM2] = -1;
        _keyMap[KEY_NUM8] = -1;
        _keyMap[KEY_NUM4] = -1;
        _keyMap[KEY_NUM6] = -1;
    }

    // save some variables (game settings)
// ---> high score
// ---> names
// ---> language
    void Save_Records() {
        RecordStore rs;
        // Uses the same 21-byte layout that Load_Records reads.
        byte[] record = new byte[21];
        try {
            // Opened with create=false, and record 1 is replaced only if a record exists, which
            // Load_Records ensures on first launch.
            rs = RecordStore.openRecordStore("KawaiRecord", false);
            if (rs.getNumRecords() > 0) {
                for (byte i = 0; i < 5; i++)
                    record[i] = _highScores[i];
                for (byte i = 0; i < 15; i++)
                    record[i + 5] = _names[i];
                record[20] = _lang;
                // setRecord overwrites record 1 in place rather than adding another.
                rs.setRecord(1, record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception x) {
        }
        System.gc();
    }

    // compute the square root of the integer passed to it
    int Sqrt(int num) {
        // Integer square root by the bit-by-bit method: num2 walks down the powers of four from
        // 1<<16, and res gains the matching result bit when the remainder allows. This covers
        // inputs below 1<<18.
        int res = 0, res2;
        // Example: Sqrt(10) skips every num2 above 10; at 4, num becomes 6 and res 4; at 1, res
        // halves to 2, 5 <= 6, so res becomes 3, the result.
        for (int num2 = 1 << 16; num2 != 0; num2 >>= 2) {
            res2 = res + num2;
            res >>= 1;
            if (res2 <= num) {
                num -= res2;
                res += num2;
            }
        }
        return res;
    }

    // handling cursor movement
    void Update_Cursor() {
        // Handles one frame of game input. A 5 press acts on the pile under the hand (deal, pick
        // up, drop, turn over) and returns; otherwise the direction keys move _cursorPos and the
        // hand slides toward the target set by the last Draw_Game.
        byte i, k, n;
        // The press is consumed at once, so holding 5 acts only once.
        if (_keyMap[KEY_NUM5] == 1) {
            _keyMap[KEY_NUM5] = -1;
            if (_cursorPos == 7)// deal from the deck
            {
                // An empty deck ignores the press.
                if (_size[7] == 0)
                    return;
                // k counts the dealt cards that go back to the deck.
                k = 0;
                _cptPick = 1;
                // put the dealt cards back under the deck
                for (i = 0; i < NB_CARD; i++)
                    if (_cards[i]._scrPosition == 8) {
                        // 99 temporarily marks the dealt cards so the next loop can find them once
                        // the deck is renumbered.
                        _cards[i]._scrPosition = 99;
                        k++;
                    }
                // The dealt pile ends empty, since k counted all its cards.
                _size[8] = (byte) (_size[8] - k);
                // Returned cards move to the deck with positions 1..k lowered by k, so they sit at
                // 1-k..0, below every deck card. The deal branches then raise all deck positions
                // by k to rebase them.
                for (i = 0; i < NB_CARD; i++)
                    if (_cards[i]._scrPosition == 99) {
                        _cards[i]._scrPosition = 7;
                        // Example: deck of 5 (positions 1-5) and 3 dealt cards (1-3). The dealt
                        // cards become -2..0 and the deck count becomes 8; after +3 they are 1-3
                        // and the old deck 4-8.
                        _cards[i]._pilePosition -= k;
                        _size[7]++;
                    }
                // Two modes: up to three cards at once, or one card at a time.
                switch (_deal) {
                    case DEAL_BY_3:
                        // n is how many cards this deal moves, at most 3 and fewer when the deck
                        // is short.
                        n = _size[7];
                        if (n >= 3) n = 3;
                        // up to 3 cards -> 8
                        for (i = 0; i < NB_CARD; i++)
                            if (_cards[i]._scrPosition == 7) _cards[i]._pilePosition += k;
                        for (i = 0; i < NB_CARD; i++) {
                            // The cards at positions size-2 to size, at most three, go to the
                            // dealt pile. With 24 in the deck, positions 24, 23 and 22 become
                            // dealt positions 3, 2 and 1.
                            if (_cards[i]._scrPosition == 7 && _cards[i]._pilePosition >= _size[7] - 2) {
                                _cards[i]._scrPosition = 8;
                                // With only 2 left, positions 2 and 1 become dealt 2 and 1; with
                                // only 1 left, it becomes dealt 1, so the dealt positions always
                                // start at 1.
                                if (_cards[i]._pilePosition == _size[7]) {
                                    _cards[i]._pilePosition = 3;
                                    if (_size[7] == 2) _cards[i]._pilePosition -= 1;
                                    else if (_size[7] == 1) _cards[i]._pilePosition -= 2;
                                } else if (_cards[i]._pilePosition == _size[7] - 1) {
                                    _cards[i]._pilePosition = 2;
                                    if (_size[7] == 2) _cards[i]._pilePosition -= 1;
                                } else {
                                    _cards[i]._pilePosition = 1;
                                }
                            }
                        }
                        // The deck shrinks by the n cards just moved, and the dealt pile holds
                        // exactly those n.
                        _size[7] = (byte) (_size[7] - n);
                        _size[8] = n;
                        break;
                    case DEAL_BY_1:
                        for (i = 0; i < NB_CARD; i++)
                            if (_cards[i]._scrPosition == 7) _cards[i]._pilePosition += k;
                        // Only the top deck card moves and becomes the single dealt card.
                        for (i = 0; i < NB_CARD; i++) {
                            if (_cards[i]._scrPosition == 7 && _cards[i]._pilePosition == _size[7]) {
                                _cards[i]._scrPosition = 8;
                                _cards[i]._pilePosition = 1;
                            }
                        }
                        _size[8] = 1;
                        _size[7]--;
                        break;
                }
            } else if (_cursorPos == 8) // dealt cards
            {
                // Nothing can be taken from an empty dealt pile.
                if (_size[8] == 0)
                    return;
                // A 5 press on the dealt pile toggles between picking up its top card and putting
                // it back.
                _picking = !_picking;
                if (_picking == true) {
                    for (i = 0; i < NB_CARD; i++) {

                        // The top dealt card is the one at position _size[8].
                        if (_cards[i]._scrPosition == 8 && _cards[i]._pilePosition == _size[8]) {
                            _cards[i]._pickedUp = true;
                            _pickedValue = _cards[i]._value;
                            _pickedFamily = _cards[i]._family;

                            if (_cards[i]._isRed == true) _pickedRed = true;
                            else _pickedRed = false;
                        }
                    }
                    // Records the dealt pile as the source, which the drop code uses to award 10
                    // points and to adjust the pile counts.
                    _src = 8;
                } else {
                    // Putting back clears only the held flag, since the card never left pile 8.
                    if (_src == 8) {
                        for (i = 0; i < NB_CARD; i++)
                            if (_cards[i]._pickedUp) _cards[i]._pickedUp = false;
                    }
                }
            } else if (_cursorPos >= 9) // foundations
            {
                // A foundation's top card can be taken back, for example to play it onto a column.
                if (_picking == false) {
                    if (_size[_cursorPos] == 0)
                        return;
                    for (i = 0; i < NB_CARD; i++) {
                        if (_cards[i]._scrPosition == _cursorPos && _cards[i]._pilePosition == _size[_cursorPos]) {
                            _cards[i]._pickedUp = true;
                            _pickedValue = _cards[i]._value;
                            _pickedFamily = _cards[i]._family;
                            if (_cards[i]._isRed == true) _pickedRed = true;
                            else _pickedRed = false;
                        }
                    }
                    // The held card stays in its foundation pile until dropped; only _pickedUp
                    // marks it as held.
                    _picking = true;
                    _src = _cursorPos;
                } else {
                    // Dropping back on the source foundation cancels and sends the hand to the
                    // deck.
                    if (_src == _cursorPos) {
                        for (i = 0; i < NB_CARD; i++)
                            if (_cards[i]._pickedUp)
                                _cards[i]._pickedUp = false;
                        _picking = false;
                        _cursorPos = 7;
                        _destX = 5;
                        _destY = 73;
                        return;
                    }
                    // A card fits a foundation when its value is one above the count there: an ace
                    // on an empty foundation, a 2 on one holding one card, and so on.
                    if (_pickedValue == _size[_cursorPos] + 1) {
                        _picking = false;
                        _size[_cursorPos]++;
                        _size[_src]--;
                        for (i = 0; i < NB_CARD; i++) {
                            if (_cards[i]._pickedUp) {
                                _cards[i]._pickedUp = false;
                                _cards[i]._scrPosition = _cursorPos;
                                _cards[i]._pilePosition = _size[_cursorPos];
                                k = _cards[i]._value;
                                // Points are given once per card: a card that returns to a
                                // foundation after being taken back scores nothing more.
                                if (_down[_cards[i]._family][k - 1] == 0) {
                                    _down[_cards[i]._family][k - 1] = 1;
                                    _score += 20;
                                }
                            }
                        }
                        // After each foundation drop the hand returns to the deck.
                        _cursorPos = 7;
                        _destX = 5;
                        _destY = 73;
                    } else _noRelease = true;
                }
            } else if (_cursorPos <= 6) // tableau columns
            {
                // Not holding: the press acts on the lowest selected card of the column, _nbPicked
                // below the top.
                if (_picking == false) {
                    if (_size[_cursorPos] == 0)
                        return;
                    // i stays 0 when no card matches.
                    i = 0;
                    for (k = 0; k < NB_CARD; k++)
                        if (_cards[k]._scrPosition == _cursorPos && _cards[k]._pilePosition == _size[_cursorPos] - _nbPicked + 1) {
                            i = k;
                            break;
                        }
                    // A face-down card is turned over instead of being picked up.
                    if (_cards[i]._front == false)
                        _cards[i]._front = true;
                    else {
                        // The chosen card becomes held card 0; when more are selected, every card
                        // above it is also held, at its offset from the chosen one.
                        _src = _cursorPos;
                        _cards[i]._pickedUp = true;
                        _cards[i]._pickedPosition = 0;
                        _pickedFamily = _cards[i]._family;
                        _pickedValue = _cards[i]._value;
                        if (_cards[i]._isRed) _pickedRed = true;
                        else _pickedRed = false;
                        _picking = true;
                        if (_nbPicked > 1) {
                            for (k = 0; k < NB_CARD; k++) {
                                if (_cards[k]._scrPosition == _cursorPos && _cards[k]._pilePosition >= _cards[i]._pilePosition) {
                                    _cards[k]._pickedUp = true;
                                    // For example, with a column of 6 and 3 selected the chosen
                                    // card is at position 4; positions 4, 5 and 6 get offsets 0, 1
                                    // and 2.
                                    _cards[k]._pickedPosition = (byte) (_cards[k]._pilePosition - _cards[i]._pilePosition);
                                }
                            }
                        }
                    }
                } else {
                    // Dropping on the source column cancels the hold and resets the selection to
                    // one card.
                    if (_src == _cursorPos) {
                        for (k = 0; k < NB_CARD; k++)
                            if (_cards[k]._pickedUp) _cards[k]._pickedUp = false;
                        _picking = false;
                        _nbPicked = 1;
                        return;
                    }
                    // An empty column accepts only a king (13) as the lowest held card.
                    if (_size[_cursorPos] == 0) {
                        // Cards are moved in offset order 0 to 12, so each lands on top of the
                        // previous one and the stack keeps its order.
                        if (_pickedValue == 13) {
                            if (_src == 8) _score += 10;
                            _picking = false;
                            _nbPicked = 1;
                            for (i = 0; i < 13; i++) {
                                for (k = 0; k < NB_CARD; k++) {
                                    if (_cards[k]._pickedUp && _cards[k]._pickedPosition == i) {
                                        _size[_cursorPos]++;
                                        _size[_src]--;
                                        _cards[k]._pickedUp = false;
                                        _cards[k]._scrPosition = _cursorPos;
                                        _cards[k]._pilePosition = _size[_cursorPos];
                                    }
                                }
                            }
                        } else _noRelease = true;
                        return;
                    }

                    // Finds the top card of the target column to test the drop against.
                    i = 0;
                    for (k = 0; k < NB_CARD; k++)
                        if (_cards[k]._scrPosition == _cursorPos && _cards[k]._pilePosition == _size[_cursorPos]) {
                            i = k;
                            break;
                        }

                    // A face-down top card accepts no drop.
                    if (_cards[i]._front == false) {
                        _noRelease = true;
                        return;
                    }

                    // Standard column rule: opposite colour and one higher, so a red 6 accepts a
                    // black 5.
                    if (((_cards[i]._isRed && !_pickedRed) ||
                            (!_cards[i]._isRed && _pickedRed)) &&
                            _cards[i]._value == _pickedValue + 1) {
                        // Cards taken from the dealt pile score 10 points when played to a column.
                        if (_src == 8) _score += 10;
                        _picking = false;
                        _nbPicked = 1;
                        for (i = 0; i < 13; i++)
                            for (k = 0; k < NB_CARD; k++)
                                if (_cards[k]._pickedUp && _cards[k]._pickedPosition == i) {
                                    _size[_cursorPos]++;
                                    _size[_src]--;
                                    _cards[k]._pickedUp = false;
                                    _cards[k]._scrPosition = _cursorPos;
                                    _cards[k]._pilePosition = _size[_cursorPos];
                                }
                    } else _noRelease = true;
                }
            }
            // A 5 press ends the frame's input without moving the hand.
            return;
        }
// Move the cursor on the table
        if (_cursorPos <= 6) {
            // Right and left wrap round the seven columns and set _cross. Without a hold they also
            // reset the selection to one card.
            if (_keyMap[KEY_RIGHT] > 0 || _keyMap[KEY_NUM6] > 0) {
                _cursorPos += 1;
                if (_cursorPos > 6) {
                    _cursorPos = 0;
                    _cross = true;
                }
                if (_picking == false) _nbPicked = 1;
            } else if (_keyMap[KEY_LEFT] > 0 || _keyMap[KEY_NUM4] > 0) {
                _cursorPos -= 1;
                if (_cursorPos < 0) {
                    _cursorPos = 6;
                    _cross = true;
                }
                if (_picking == false) _nbPicked = 1;
            } else if (_keyMap[KEY_DOWN] > 0 || _keyMap[KEY_NUM8] > 0) {
                // Down either shrinks a multi-card selection or leaves the columns. A single held
                // card goes to the foundation of its suit, but a card from the dealt pile, or no
                // card, goes to the dealt pile.
                if (_nbPicked == 1) {
                    if (_picking && _src != 8) _cursorPos = (byte) (9 + _pickedFamily);
                    else _cursorPos = 8;
                } else if (_nbPicked > 1 && _picking == false)
                    _nbPicked -= 1;
            } else if (_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0 && _picking == false) {
                // Up grows the selection by one when the card just below it is face up, so only
                // face-up runs can be picked.
                for (i = 0; i < NB_CARD; i++)
                    if (_cards[i]._scrPosition == _cursorPos && _cards[i]._pilePosition == _size[_cursorPos] - _nbPicked && _cards[i]._front) {
                        _nbPicked += 1;
                        break;
                    }
            }
        } else if (_cursorPos == 8 || _cursorPos == 7) {
            // On the deck or the dealt pile, left and right switch between them, but left off the
            // dealt pile is blocked while holding its card.
            if (_cursorPos == 8 &&
                    ((_keyMap[KEY_LEFT] > 0 || _keyMap[KEY_NUM4] > 0) && !_picking)) {
                _cursorPos = 7;
            } else if (_cursorPos == 7 &&
                    (_keyMap[KEY_RIGHT] > 0 || _keyMap[KEY_NUM6] > 0)) {
                _cursorPos = 8;
            } else if (_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0) {
                // Up from the deck row always lands on column 1.
                _cursorPos = 1;
            } else if ((_keyMap[KEY_DOWN] > 0 || _keyMap[KEY_NUM8] > 0) && _picking) {
                _cursorPos = (byte) (9 + _pickedFamily);
            }
        } else {
            // From a foundation, up goes to column 1 when holding a card not taken from the dealt
            // pile, otherwise to the dealt pile.
            if (_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0) {
                if (_picking && _src != 8) _cursorPos = 1;
                else _cursorPos = 8;
            }
        }
        // Clears the direction keys so holding one moves the hand only once.
        Reset_Direction_Keys();
        // The hand slides up to 15 pixels per axis per frame and snaps when within 15. From x=5 to
        // 110 it goes 20, 35, ... 95, then 110.
        if (_cross == false) {
            if (_cursorX < _destX - 15) _cursorX += 15;
            else if (_cursorX > _destX + 15) _cursorX -= 15;
            else _cursorX = _destX;
            if (_cursorY < _destY - 15) _cursorY += 15;
            else if (_cursorY > _destY + 15) _cursorY -= 15;
            else _cursorY = _destY;
        } else {
            // After a wrap-around the hand is placed on the target at once.
            _cursorX = _destX;
            _cursorY = _destY;
        }
    }

    // Play function
    void Update_Game(Graphics view) {
        byte i, j;
        // MAIN sets up a new game in a single frame and switches to PLAYING; WIN plays the win
        // animation and then returns to the menu.
        switch (_gameState) {
            case MAIN: // init
                // New deal, then every counter and flag is reset and the hand is placed on the
                // deck at 5,73, matching the deck target in Draw_Game.
                Give_New_Cards();
                _cursorPos = 7;
                _gameState = PLAYING;
                _cursorX = 5;
                _cursorY = 73;
                _destX = 5;
                _destY = 73;
                _animPanda = 0;
                _framePanda = 0;
                _cptPanda = 0;
                _cptAction = 0;
                _cptMain = 0;
                _cptWin = 0;
                _nbPicked = 1;
                _score = 0;
                _cptScore = 0;
                _cptAnim = 0;
                _cptPick = 0;
                _picking = false;
                _noRelease = false;
                _paused = false;
                _enterScore = false;
                _cross = false;
                // Clears the scoring flags so every card can score on a foundation once more in
                // this game.
                for (i = 0; i < 4; i++)
                    for (j = 0; j < 13; j++)
                        _down[i][j] = 0;
                break;


            case PLAYING: // playing
                // Soft key 2 toggles pause; soft key 1 quits to the menu only while paused.
                if (_keyMap[KEY_SOFT2] > 0) {
                    // pause
                    _keyMap[KEY_SOFT2] = -1;
                    _paused = !_paused;
                } else if (_keyMap[KEY_SOFT1] > 0) {
                    _keyMap[KEY_SOFT1] = -1;
                    // Leaving sets the menu loader, which frees the game images and reloads the
                    // menu ones.
                    if (_paused) {
                        // escape
                        _mainState = S_LOAD_MENU;
                        _cptLoad = 0;
                    }
                }
                // The game is won when all four foundations hold 13 cards.
                if (_size[9] >= 13 && _size[10] >= 13 && _size[11] >= 13 && _size[12] >= 13) {
                    // finish => congratulation
                    _gameState = WIN;
                    _framePanda = 0;
                    // Frees two panda strips before loading the win strip; the game images are
                    // freed together when the menu loads.
                    _img[PANDA_GO] = null;
                    _img[PANDA_NO] = null;
                    _img[PANDA_WIN] = new Image2("/gfx/pandawin.png", 6, 1, true);
                } else {
                    // While paused, input and card updates stop, but the screen is still drawn
                    // with the pause pose.
                    if (_paused == false) {
                        Update_Cursor();
                        for (i = 0; i < NB_CARD; i++)
                            _cards[i].Update();
                    }
                    // Draw_Game runs after Update_Cursor, so the hand targets computed here are
                    // used on the next frame.
                    Draw_Game(view);
                    // Idle frames accumulate here until keyPressed resets them, which drives the
                    // sleep pose.
                    _cptAction++;
                    _cptAnim++;
                    // Keeps the idle animation cycle within 0 to 75.
                    if (_cptAnim > 75)
                        _cptAnim = 0;
                    _cptScore++;
                    // Every 301 frames the score loses 2 points but never goes below 0.
                    if (_cptScore > 300) {
                        _cptScore = 0;
                        _score -= 2;
                        if (_score < 0) _score = 0;
                    }
                }
                break;


            case WIN: // win
                // The win animation runs for 81 frames before leaving.
                _cptWin++;
                Draw_Game(view);
                // A score beats a table entry when it exceeds ten times the stored value; any
                // beaten entry sends the player to name entry.
                if (_cptWin > 80) {
                    for (i = 0; i < 5; i++) {
                        if (_score > 10 * _highScores[i]) {
                            _enterScore = true;
                            break;
                        }
                    }
                    // The menu loader reads _enterScore to choose between name entry and the main
                    // menu.
                    _mainState = S_LOAD_MENU;
                    _cptLoad = 0;
                }
                break;
        }
    }

    /**
     * Draws and updates the menu screen chosen by _menuState: 0 main menu, 1 scores, 2 help, 3
     * options, 4 credits, 5 card back, 6 name entry, 7 language. Screens change by setting
     * _menuState, and most reset _curs when leaving.
     */
    void Update_Menu(Graphics view) {
        byte i, j;
        // Every menu screen draws on the same background first.
        _img[MENU_SCR].draw(view, 0, 0, Graphics.TOP | Graphics.LEFT);


        // Confirm and back are read once here for the whole frame; soft key 1 and the 5 key both
        // confirm.
        _ok = false;
        _back = false;
        if (_keyMap[KEY_SOFT1] > 0 || _keyMap[KEY_NUM5] > 0) {
            _keyMap[KEY_SOFT1] = -1;
            _keyMap[KEY_NUM5] = -1;
            _ok = true;
        } else if (_keyMap[KEY_SOFT2] > 0) {
            _keyMap[KEY_SOFT2] = -1;
            _back = true;
        }
        switch (_menuState) {
            case 0:
                // Main menu loop
                if (_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0) {
                    _keyMap[KEY_UP] = -1;
                    _keyMap[KEY_NUM2] = -1;
                    // Six items wrap at both ends.
                    _curs--;
                    if (_curs < 0) _curs = 5;
                } else if (_keyMap[KEY_DOWN] > 0 || _keyMap[KEY_NUM8] > 0) {
                    _keyMap[KEY_DOWN] = -1;
                    _keyMap[KEY_NUM8] = -1;
                    _curs++;
                    if (_curs > 5) _curs = 0;
                }
                // The item labels are text entries 0 to 5 in the current language, 15 pixels apart
                // from y=35.
                for (i = 0; i < 6; i++) mu.print(view, 0, 35 + 15 * i, i, FONT);
                switch (_curs) {
                    // Each item acts only on confirm; play sets the game loader.
                    case 0:
                        if (_ok) {
                            // launch game
                            _mainState = S_LOAD_GAME;
                            _cptLoad = 0;
                        }
                        break;

                    case 1:
                        if (_ok) _menuState = SCORES;
                        break;

                    case 2:
                        if (_ok) {
                            _menuState = HELP;
                            _help = 0;
                        }
                        break;

                    case 3:
                        if (_ok) {
                            _menuState = OPTIONS;
                            _curs = 0;
                        }
                        break;

                    case 4:
                        if (_ok) _menuState = CREDITS;
                        break;

                    // Saves the table and language before the midlet is destroyed; S_EXIT also
                    // stops the run loop.
                    case 5:
                        if (_ok) {
                            // exit game
                            _mainState = S_EXIT;
                            Save_Records();
                            System.gc();
                            midlet.destroyApp(false);
                        }
                        break;
                }
                // _cursX is the distance of the left cursor from the centre; the right one is
                // drawn symmetrically, less its 12-pixel width.
                _cursX = 50;
                _img[CURSOR].drawFrame(view, 64 - _cursX, 33 + 15 * _curs, _cptCurs >> 1);
                _img[CURSOR].drawFrame(view, 64 + _cursX - 12, 33 + 15 * _curs, (_cptCurs >> 1) + 3);
                break;


            // Draws the five entries from index 0 at the bottom (y=100) to index 4 at the top
            // (y=40), each stored value times 10 beside its three letters.
            case SCORES:
                mu.print(view, BACK_X[_lang], 118, 9);
                for (i = 0; i < 5; i++) mu.printValue(view, 60, 100 - 15 * i, _highScores[i] * 10);
                for (i = 0; i < 5; i++) {
                    // Letters are stored as characters, so 'a' maps to font frame 0.
                    _img[FONT].drawFrame(view, 25, 100 - 15 * i, _names[i * 3] - 'a');
                    _img[FONT].drawFrame(view, 33, 100 - 15 * i, _names[i * 3 + 1] - 'a');
                    _img[FONT].drawFrame(view, 41, 100 - 15 * i, _names[i * 3 + 2] - 'a');
                }
                // Either key returns to the main menu.
                if (_ok == true || _back == true) {
                    _menuState = 0;
                    _curs = 0;
                }
                break;


            case HELP:
                // game help
                if (_help == 0)
                    for (i = 0; i < 8; i++)
                        mu.print(view, 0, 35 + 10 * i, 12 + i, FONT);
                else
                    for (i = 0; i < 4; i++) mu.print(view, 0, 35 + 20 * i, 20 + i, FONT);
                // Confirm moves from page 0 to page 1 and then back to the menu; back leaves from
                // either page.
                if (_ok) {
                    if (_help == 0) _help = 1;
                    else {
                        _menuState = 0;
                        _curs = 0;
                    }
                } else if (_back) {
                    _menuState = 0;
                    _curs = 0;
                }
                break;


            // Four options: card back, deal by one, deal by three and language, with the cursor
            // wrapping over 0 to 3.
            case OPTIONS:
                mu.print(view, BACK_X[_lang], 118, 9);
                mu.print(view, 0, 40, 6, FONT);
                mu.print(view, 0, 55, 7, FONT);
                mu.print(view, 0, 70, 8, FONT);
                mu.print(view, 0, 85, 32, FONT);
                if (_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0) {
                    _keyMap[KEY_UP] = -1;
                    _keyMap[KEY_NUM2] = -1;
                    _curs--;
                    if (_curs < 0) _curs = 3;
                } else if (_keyMap[KEY_DOWN] > 0 || _keyMap[KEY_NUM8] > 0) {
                    _keyMap[KEY_DOWN] = -1;
                    _keyMap[KEY_NUM8] = -1;
                    _curs++;
                    if (_curs > 3) _curs = 0;
                }
                // Back leaves before the cursor is drawn this frame.
                if (_back) {
                    _menuState = 0;
                    _curs = 0;
                    return;
                }
                // Item 0 opens the card-back picker (menu state 5) and clears _cptBack so its
                // pictures get loaded.
                if (_curs == 0) {
                    _cursX = 60;
                    if (_ok) {
                        _menuState = 5;
                        _curs = 0;
                        _cptBack = 0;
                    }
                } else if (_curs <= 2) {
                    // choose how many cards are dealt at a time
                    _cursX = 65;
                    // Item 1 sets one-card deals and item 2 three-card deals; either returns to
                    // the main menu.
                    if (_ok) {
                        if (_curs == 1) _deal = DEAL_BY_1;
                        else _deal = DEAL_BY_3;
                        _menuState = 0;
                        _curs = 0;
                    }
                } else if (_ok) {
                    // The flag pictures are loaded only while the language screen is open and
                    // freed when it closes.
                    _menuState = CHOOSE_LANG;
                    _img[FLAGS] = new Image2("/gfx/flags.png", 2, 6, true);
                }
                // The options cursor rows start 5 pixels lower than the main menu ones (38 against
                // 33).
                _img[CURSOR].drawFrame(view, 64 - _cursX, 38 + 15 * _curs, _cptCurs >> 1);
                _img[CURSOR].drawFrame(view, 64 + _cursX - 12, 38 + 15 * _curs, (_cptCurs >> 1) + 3);
                break;


            case CREDITS:
                mu.print(view, BACK_X[_lang], 118, 9);
                for (i = 0; i < 6; i++)
                    mu.print(view, 0, 25 + 11 * i, 24 + i, FONT);
                if (_ok || _back) {
                    _menuState = 0;
                    _curs = 0;
                }
                break;


            // Six backs sit in a grid of two columns and three rows: index i is at column i / 3
            // and row i % 3.
            case 5:
                // choose card backside graphic
                mu.print(view, BACK_X[_lang], 118, 9);
                // The six pictures are loaded once on entry and freed when the picker closes.
                if (_cptBack == 0) {
                    _cptBack = 1;
                    _backImages = new Image2[6];
                    _backImages[0] = new Image2("/gfx/sprite_card_back_01.png", 1, 1, true);
                    _backImages[1] = new Image2("/gfx/sprite_card_back_02.png", 1, 1, true);
                    _backImages[2] = new Image2("/gfx/sprite_card_back_04.png", 1, 1, true);
                    _backImages[3] = new Image2("/gfx/sprite_card_back_05.png", 1, 1, true);
                    _backImages[4] = new Image2("/gfx/sprite_card_back_06.png", 1, 1, true);
                    _backImages[5] = new Image2("/gfx/sprite_card_back_07.png", 1, 1, true);
                }
                // treat keyboard
                if (_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0) {
                    _keyMap[KEY_UP] = -1;
                    _keyMap[KEY_NUM2] = -1;
                    _curs--;
                    if (_curs < 0) _curs = 5;
                } else if (_keyMap[KEY_DOWN] > 0 || _keyMap[KEY_NUM8] > 0) {
                    _keyMap[KEY_DOWN] = -1;
                    _keyMap[KEY_NUM8] = -1;
                    _curs++;
                    if (_curs > 5) _curs = 0;
                } else if ((_keyMap[KEY_RIGHT] > 0) || _keyMap[KEY_NUM6] > 0) {
                    _keyMap[KEY_RIGHT] = -1;
                    _keyMap[KEY_NUM6] = -1;
                    // Right and left jump to the same row of the other column, wrapping; for
                    // example 4 + 3 = 7 becomes 1.
                    _curs += 3;
                    if (_curs > 5) _curs -= 6;
                } else if (_keyMap[KEY_LEFT] > 0 || _keyMap[KEY_NUM4] > 0) {
                    _keyMap[KEY_LEFT] = -1;
                    _keyMap[KEY_NUM4] = -1;
                    _curs -= 3;
                    if (_curs < 0) _curs += 6;
                }
                // Back 2 at column 0, row 2 is drawn at 38,90; back 4 at column 1, row 1 at 73,60.
                for (i = 0; i < 6; i++)
                    _backImages[i].draw(view, 38 + i / 3 * 35, 30 + i % 3 * 30, Graphics.TOP | Graphics.LEFT);
                if (_ok || _back) {
                    _menuState = 0;
                    // Only confirm stores the choice, as an index that the game loader maps to a
                    // back picture; back keeps the old one.
                    if (_ok) _cardBack = _curs;
                    _curs = 0;
                    // Drops the pictures so their memory can be reclaimed before the next screen.
                    for (i = 0; i < 6; i++)
                        if (_backImages[i] != null) _backImages[i] = null;
                    System.gc();
                }
                // The two cursor halves frame the selected back from x=25 to 55 within its column.
                _img[CURSOR].drawFrame(view, 25 + _curs / 3 * 35, 35 + _curs % 3 * 30, _cptCurs >> 1);
                _img[CURSOR].drawFrame(view, 55 + _curs / 3 * 35, 35 + _curs % 3 * 30, (_cptCurs >> 1) + 3);
                break;


            case ENTER_SCORE:
                // enter the name of the player
                _cptLetter++;
                // Entries 30 and 31 of the text set are the prompt lines.
                mu.print(view, 0, 30, 30, FONT);
                mu.print(view, 0, 45, 31, FONT);
                // Down and up cycle the current letter through 0 to 25, wrapping at both ends.
                if (_keyMap[KEY_DOWN] > 0 || _keyMap[KEY_NUM8] > 0) {
                    _keyMap[KEY_DOWN] = -1;
                    _keyMap[KEY_NUM8] = -1;
                    // _tmpLetter holds letters as 0 to 25, converted to characters only when
                    // stored.
                    _tmpLetter[_nbLetter]++;
                    if (_tmpLetter[_nbLetter] > 25) _tmpLetter[_nbLetter] = 0;
                } else if (_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0) {
                    _keyMap[KEY_UP] = -1;
                    _keyMap[KEY_NUM2] = -1;
                    _tmpLetter[_nbLetter]--;
                    if (_tmpLetter[_nbLetter] < 0) _tmpLetter[_nbLetter] = 25;
                } else if (_ok) {
                    _ok = false;
                    // Confirm moves to the next letter; confirming the third letter stores the
                    // entry.
                    if (_nbLetter >= 2) {
                        byte max = 0;
                        // find the rank of the score
                        for (j = 0; j < 5; j++)
                            if (_score >= 10 * _highScores[j]) max = j;
                        // max is the highest index whose score the new one reaches. Entries 1..max
                        // shift down one slot, dropping the lowest at 0, and the new one takes
                        // slot max. Example: stored 5,10,15,20,25 and score 170 give max=2 and a
                        // table of 10,15,17,20,25.
                        if (max > 0) {
                            for (j = 0; j < max; j++) {
                                _highScores[j] = _highScores[j + 1];
                                _names[j * 3] = _names[j * 3 + 3];
                                _names[j * 3 + 1] = _names[j * 3 + 4];
                                _names[j * 3 + 2] = _names[j * 3 + 5];
                            }
                        }
                        // Stored divided by 10 in a byte, so 170 becomes 17.
                        _highScores[max] = (byte) (_score / 10);
                        _names[max * 3] = (byte) (_tmpLetter[0] + 'a');
                        _names[max * 3 + 1] = (byte) (_tmpLetter[1] + 'a');
                        _names[max * 3 + 2] = (byte) (_tmpLetter[2] + 'a');
                        _menuState = SCORES;
                        // Saves the new table and shows the scores screen.
                        Save_Records();
                    } else _nbLetter++;
                }
                // Letters already entered stay lit, and the current one blinks; _cptLetter rises
                // by 2 per frame, so it shows 3 frames out of 5.
                if (_nbLetter == 0) {
                    if ((_cptLetter % 10) < 5)
                        _img[FONT].drawFrame(view, 50, 75, _tmpLetter[0]);
                } else if (_nbLetter == 1) {
                    _img[FONT].drawFrame(view, 50, 75, _tmpLetter[0]);
                    if ((_cptLetter % 10) < 5)
                        _img[FONT].drawFrame(view, 58, 75, _tmpLetter[1]);
                } else {
                    _img[FONT].drawFrame(view, 50, 75, _tmpLetter[0]);
                    _img[FONT].drawFrame(view, 58, 75, _tmpLetter[1]);
                    if ((_cptLetter % 10) < 5)
                        _img[FONT].drawFrame(view, 66, 75, _tmpLetter[2]);
                }
                // Second step of the blink counter this frame.
                _cptLetter++;
                break;


            // Six flags in a grid of two columns and three rows, with _lang as index i at column i
            // / 3 and row i % 3, moved like the card-back picker.
            case CHOOSE_LANG:
                // Language choice
                if (_keyMap[KEY_UP] > 0 || _keyMap[KEY_NUM2] > 0) {
                    // _lang wraps within 0 to 5, the range BACK_X and the text output expect.
                    _lang--;
                    if (_lang < 0) _lang = 5;
                } else if (_keyMap[KEY_DOWN] > 0 || _keyMap[KEY_NUM8] > 0) {
                    _lang++;
                    if (_lang > 5) _lang = 0;
                } else if ((_keyMap[KEY_RIGHT] > 0) || _keyMap[KEY_NUM6] > 0) {
                    // Right and left switch to the other column, for example 1 + 3 = 4 and 4 + 3 =
                    // 7, which wraps to 1.
                    _lang += 3;
                    if (_lang > 5) _lang -= 6;
                } else if (_keyMap[KEY_LEFT] > 0 || _keyMap[KEY_NUM4] > 0) {
                    _lang -= 3;
                    if (_lang < 0) _lang += 6;
                }
                // Consumes the direction keys so the selection moves once per press.
                Reset_Direction_Keys();
                for (i = 0; i < 6; i++) {
                    // Each flag has two frames: i*2 when selected and 1+i*2 otherwise.
                    if (_lang == i)
                        _img[FLAGS].drawFrame(view, 30 + i / 3 * 60, 40 + i % 3 * 30, i * 2, Graphics.TOP | Graphics.LEFT);
                    else
                        _img[FLAGS].drawFrame(view, 30 + i / 3 * 60, 40 + i % 3 * 30, 1 + i * 2, Graphics.TOP | Graphics.LEFT);
                }
                // Resets the clip before drawing the cursor.
                view.setClip(0, 0, SCR_W, SCR_H);
                _img[CURSOR].drawFrame(view, 10 + _lang / 3 * 60, 42 + _lang % 3 * 30, _cptCurs >> 1, Graphics.TOP | Graphics.LEFT);
                // Confirm and back both accept the highlighted language.
                if (_ok || _back) {
                    // mu was already set only when this screen was opened from the options, so the
                    // player returns there. On first launch S_LOAD_BEGIN sent them here without
                    // setting it, so they go to the main menu.
                    if (mu != null) {
                        mu = null;
                        _menuState = OPTIONS;
                    } else _menuState = 0;
                    // Recreated with the chosen language so the following menu text uses it.
                    mu = new MultiOutPut(SCR_W, SCR_H, 1, 1, _lang);
                    _img[FLAGS] = null;
                }
                break;
        }
        // Advances the shared cursor animation, cycling 0 to 5.
        _cptCurs++;
        if (_cptCurs > 5) _cptCurs = 0;
    }

    // keyboard pressed events handler
    protected void keyPressed(int key) {
        // Any key press resets the idle counter that leads to the sleep pose.
        _cptAction = 0;
        switch (key) {
            // soft keys
            case FullCanvas.KEY_SOFTKEY1:
                _keyMap[KEY_SOFT1] = 1;
                break;
            case FullCanvas.KEY_SOFTKEY2:
                _keyMap[KEY_SOFT2] = 1;
                break;

            // arrows
            case FullCanvas.KEY_UP_ARROW:
                _keyMap[KEY_UP] = 1;
                break;
            case FullCanvas.KEY_DOWN_ARROW:
                _keyMap[KEY_DOWN] = 1;
                break;
            case FullCanvas.KEY_LEFT_ARROW:
                _keyMap[KEY_LEFT] = 1;
                break;
            case FullCanvas.KEY_RIGHT_ARROW:
                _keyMap[KEY_RIGHT] = 1;
                break;

            // key pad
            case FullCanvas.KEY_STAR:
                _keyMap[KEY_STAR] = 1;
                break;
            case FullCanvas.KEY_POUND:
                _keyMap[KEY_POUND] = 1;
                break;


            case FullCanvas.KEY_NUM0:
                _keyMap[KEY_NUM0] = 1;
                break;

            case FullCanvas.KEY_NUM1:
                _keyMap[KEY_NUM1] = 1;
                break;

            case FullCanvas.KEY_NUM2:
                _keyMap[KEY_NUM2] = 1;
                break;

            case FullCanvas.KEY_NUM3:
                _keyMap[KEY_NUM3] = 1;
                break;

            case FullCanvas.KEY_NUM4:
                _keyMap[KEY_NUM4] = 1;
                break;

            case FullCanvas.KEY_NUM5:
                _keyMap[KEY_NUM5] = 1;
                break;

            case FullCanvas.KEY_NUM6:
                _keyMap[KEY_NUM6] = 1;
                break;

            case FullCanvas.KEY_NUM7:
                _keyMap[KEY_NUM7] = 1;
                break;

            case FullCanvas.KEY_NUM8:
                _keyMap[KEY_NUM8] = 1;
                break;

            case FullCanvas.KEY_NUM9:
                _keyMap[KEY_NUM9] = 1;
                break;
        }
    }

    // keyboard released events handler
    protected void keyReleased(int key) {
        // Writes -1 for the released key, the same value the update code writes to consume a
        // press.
        switch (key) {
            // soft keys
            case FullCanvas.KEY_SOFTKEY1:
                _keyMap[KEY_SOFT1] = -1;
                break;

            case FullCanvas.KEY_SOFTKEY2:
                _keyMap[KEY_SOFT2] = -1;
                break;

            // arrows
            case FullCanvas.KEY_UP_ARROW:
                _keyMap[KEY_UP] = -1;
                break;

            case FullCanvas.KEY_DOWN_ARROW:
                _keyMap[KEY_DOWN] = -1;
                break;

            case FullCanvas.KEY_LEFT_ARROW:
                _keyMap[KEY_LEFT] = -1;
                break;

            case FullCanvas.KEY_RIGHT_ARROW:
                _keyMap[KEY_RIGHT] = -1;
                break;

            // key pad
            case FullCanvas.KEY_STAR:
                _keyMap[KEY_STAR] = -1;
                break;

            case FullCanvas.KEY_POUND:
                _keyMap[KEY_POUND] = -1;
                break;

            case FullCanvas.KEY_NUM0:
                _keyMap[KEY_NUM0] = -1;
                break;

            case FullCanvas.KEY_NUM1:
                _keyMap[KEY_NUM1] = -1;
                break;

            case FullCanvas.KEY_NUM2:
                _keyMap[KEY_NUM2] = -1;
                break;

            case FullCanvas.KEY_NUM3:
                _keyMap[KEY_NUM3] = -1;
                break;

            case FullCanvas.KEY_NUM4:
                _keyMap[KEY_NUM4] = -1;
                break;

            case FullCanvas.KEY_NUM5:
                _keyMap[KEY_NUM5] = -1;
                break;

            case FullCanvas.KEY_NUM6:
                _keyMap[KEY_NUM6] = -1;
                break;

            case FullCanvas.KEY_NUM7:
                _keyMap[KEY_NUM7] = -1;
                break;

            case FullCanvas.KEY_NUM8:
                _keyMap[KEY_NUM8] = -1;
                break;

            case FullCanvas.KEY_NUM9:
                _keyMap[KEY_NUM9] = -1;
                break;
        }
    }

    // synch key map
    void keyUpdate() {
        // key map
        for (byte i = 0; i < NB_KEY; i++) {
            // Held keys count frames up to 20 and then stop; a release then passes through -1 and
            // -2 to 0 over two calls.
            if (_keyMap[i] > 0 && _keyMap[i] < 20) _keyMap[i]++;
            else if (_keyMap[i] == -1) _keyMap[i] = -2;
            else if (_keyMap[i] == -2) _keyMap[i] = 0;
        }
    }


    /**
     * Runs one frame: the _mainState branch does the work for that state and may change it, then
     * the call sleeps so frames are at least 50 ms apart.
     */
    public void paint(Graphics g) {


        // Set at the start of each frame and never reset here.
        bDrawing = true;
        // Loading states use _cptLoad: the first frame draws the loading picture and the next
        // creates the images, so the screen is never blank during the slow loads.
        switch (_mainState) {
            // The intro clears to white and draws a centred picture until the run loop has counted
            // more than 10 frames.
            case S_INTRO:
                g.setClip(0, 0, SCR_W, SCR_H);
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, SCR_W, SCR_H);
                // The intro picture is created again on each intro frame.
                _media = new Image2("/gfx/mediaplazza.png", 1, 1, true);
                // Subtraction binds tighter than the shift, so this is (SCR_W - width) >> 1, the
                // left offset that centres the picture.
                _media.draw(g, SCR_W - _media.dx >> 1, SCR_H - _media.dy >> 1);

                // _cptMain is raised by the run loop once per frame.
                if (_cptMain > 10) {
                    _mainState = S_LOAD_BEGIN;
                    _cptLoad = 0;
                }
                break;

            // First start: shows the intro screen, then loads the menu and the images shared by
            // the menu and the game.
            case S_LOAD_BEGIN:
                // Drops the intro picture when the loading screen appears.
                if (_cptLoad == 0) {
                    _img[LOAD] = new Image2("/gfx/introscreen.png", 1, 1, true);
                    _img[LOAD].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    if (_media != null) _media = null;
                    _cptLoad = 1;
                } else {
                    // Card pictures load here along with the menu pictures; panda and score
                    // pictures load only when a game starts.
                    _img[MENU_SCR] = new Image2("/gfx/menuscreen.png", 1, 1, true);
                    _img[CURSOR] = new Image2("/gfx/curseur_01.png", 6, 1, true);
                    _img[FONT] = new Image2("/gfx/RegularFont1.png", 13, 5, true);
                    _img[BG] = new Image2("/gfx/bg.png", 1, 1, true);
                    _img[CARD_FRONT] = new Image2("/gfx/sprite_card_front.png", 1, 1, true);
                    _img[CARD_FONT_BLACK] = new Image2("/gfx/sprite_card_font_black.png", 13, 1, true);
                    _img[CARD_FONT_RED] = new Image2("/gfx/sprite_card_font_red.png", 13, 1, true);
                    _img[CARD_SIGNS] = new Image2("/gfx/sprite_card_signs.png", 4, 1, true);
                    _img[CARD_TURN] = new Image2("/gfx/sprite_hand_03.png", 1, 1, true);
                    _img[HAND] = new Image2("/gfx/sprite_hand_01.png", 1, 1, true);
                    _img[HAND_2] = new Image2("/gfx/sprite_hand_02.png", 1, 1, true);
                    _mainState = S_MENU;
                    _curs = 0;
                    // With no saved language the language screen opens first, before any text
                    // output exists.
                    if (_lang == -1) {
                        _lang = 0;
                        _menuState = CHOOSE_LANG;
                        _img[FLAGS] = new Image2("/gfx/flags.png", 2, 6, true);
                    } else {
                        _menuState = 0;
                        mu = new MultiOutPut(SCR_W, SCR_H, 1, 1, _lang);
                    }
                    System.gc();
                }
                break;

            // Swaps the menu pictures for the panda and score pictures, then starts a game.
            case S_LOAD_GAME:
                // load game resources
                if (_cptLoad == 0) {
                    // The loading picture stays in memory throughout, since both loaders draw it.
                    _img[LOAD].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    _img[MENU_SCR] = null;
                    _img[CURSOR] = null;
                    _img[FONT] = null;
                    System.gc();
                    _cptLoad = 1;
                } else {
                    // Graphics (sprites)
                    _img[PANDA] = new Image2("/gfx/sprite_panda_01.png", 1, 1, true);
                    _img[PANDA_GO] = new Image2("/gfx/sprite_panda_02.png", 3, 1, true);
                    _img[PANDA_MISC] = new Image2("/gfx/sprite_panda_03.png", 3, 1, true);
                    _img[PANDA_TURN] = new Image2("/gfx/sprite_panda_04.png", 4, 1, true);
                    _img[PANDA_SLEEP] = new Image2("/gfx/sprite_panda_05.png", 3, 1, true);
                    _img[PANDA_NO] = new Image2("/gfx/sprite_panda_06.png", 1, 1, true);
                    _img[PANDA_PAUSE] = new Image2("/gfx/sprite_panda_07.png", 1, 1, true);
                    _img[SCORE] = new Image2("/gfx/sprite_score.png", 1, 1, true);
                    _img[FONT_SCORE] = new Image2("/gfx/sprite_score_font.png", 10, 1, true);

                    // The chosen back index maps to one of six pictures in the same order as the
                    // picker grid.
                    switch (_cardBack) {
                        case 0:
                            _img[CARDBACK] = new Image2("/gfx/sprite_card_back_01.png", 1, 1, true);
                            break;
                        case 1:
                            _img[CARDBACK] = new Image2("/gfx/sprite_card_back_02.png", 1, 1, true);
                            break;
                        case 2:
                            _img[CARDBACK] = new Image2("/gfx/sprite_card_back_04.png", 1, 1, true);
                            break;
                        case 3:
                            _img[CARDBACK] = new Image2("/gfx/sprite_card_back_05.png", 1, 1, true);
                            break;
                        case 4:
                            _img[CARDBACK] = new Image2("/gfx/sprite_card_back_06.png", 1, 1, true);
                            break;
                        case 5:
                            _img[CARDBACK] = new Image2("/gfx/sprite_card_back_07.png", 1, 1, true);
                            break;
                    }

                    // change state
                    _mainState = S_GAME;
                    // MAIN makes the first game frame deal and reset all game counters.
                    _gameState = MAIN;
                    System.gc();

                }
                break;

            // The reverse swap: frees every game picture that may be loaded, including the win
            // strip, and reloads the menu pictures.
            case S_LOAD_MENU:
                // load menu resources
                if (_cptLoad == 0) {
                    _img[LOAD].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
                    _cptLoad = 1;
                } else {

                    // The null checks keep this safe to run whether the game ended by a win or by
                    // quitting while paused, when different pictures are loaded.
                    if (_img[PANDA] != null) _img[PANDA] = null;
                    if (_img[PANDA_GO] != null) _img[PANDA_GO] = null;
                    if (_img[PANDA_MISC] != null) _img[PANDA_MISC] = null;
                    if (_img[PANDA_TURN] != null) _img[PANDA_TURN] = null;
                    if (_img[PANDA_SLEEP] != null) _img[PANDA_SLEEP] = null;
                    if (_img[PANDA_PAUSE] != null) _img[PANDA_PAUSE] = null;

                    if (_img[PANDA_NO] != null) _img[PANDA_NO] = null;
                    if (_img[PANDA_WIN] != null) _img[PANDA_WIN] = null;
                    if (_img[CARDBACK] != null) _img[CARDBACK] = null;
                    if (_img[SCORE] != null) _img[SCORE] = null;
                    if (_img[FONT_SCORE] != null) _img[FONT_SCORE] = null;

                    // menu graphics
                    _img[MENU_SCR] = new Image2("/gfx/menuscreen.png", 1, 1, true);
                    _img[CURSOR] = new Image2("/gfx/curseur_01.png", 6, 1, true);
                    _img[FONT] = new Image2("/gfx/RegularFont1.png", 13, 5, true);

                    // back to the menu, asking for a name on a high score
                    _mainState = S_MENU;
                    // After a beaten high score the menu opens on name entry with three blank
                    // letters.
                    if (_enterScore) {
                        _menuState = ENTER_SCORE;
                        _nbLetter = 0;
                        _cptLetter = 0;
                        for (byte i = 0; i < 3; i++)
                            _tmpLetter[i] = 0;
                    } else _menuState = 0;
                    _curs = 0;
                }
                break;

            case S_MENU:
                Update_Menu(g);
                break;

            case S_GAME:
                Update_Game(g);
                break;


        }

        // Sleeps out the rest of 50 ms since the run loop started this frame; frames already
        // slower go on at once.
        if (System.currentTimeMillis() - last_paint < 50) {
            try {
                Thread.sleep(50 - (System.currentTimeMillis() - last_paint));
            } catch (Exception ie) {
            }
        }
    }

    /**
     * Drives the whole program until _mainState becomes S_EXIT, which only the exit menu item
     * sets.
     */
    public void run() {
        // Each pass records the start time that paint paces against.
        while (_mainState != S_EXIT) {
            last_paint = System.currentTimeMillis();
            // serviceRepaints blocks until paint returns, so the frames run one after another on
            // this thread and each includes paint's sleep.
            repaint();
            serviceRepaints();
            // Frame counter read by the intro to time its exit.
            _cptMain++;
            // not on the display yet (or hidden): paint does not pace the loop
            if (!isShown()) {
                // While the canvas is not shown, paint may not run to pace the loop, so the loop
                // sleeps 50 ms itself.
                try {
                    Thread.sleep(50);
                } catch (Exception ie) {
                }
            }
        }

    }
}
