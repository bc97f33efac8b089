/*
 * Card holds a card's family and value and works out where it is drawn from the area code in
 * _scrPosition. Update sets _posX/_posY each time it runs: a picked-up card follows the game
 * cursor, UP_1 to UP_7 lay out as columns stacked by _pilePosition, PACKET hides the card, PICK
 * lays cards in one row, and DOWN_1 to DOWN_4 share one bottom row.
 */
package game;

public class Card {
  GameScreen _game;

  static final byte UP_1 = 0;
  static final byte UP_2 = 1;
  static final byte UP_3 = 2;
  static final byte UP_4 = 3;
  static final byte UP_5 = 4;
  static final byte UP_6 = 5;
  static final byte UP_7 = 6;
  static final byte PACKET = 7;
  static final byte PICK = 8;
  static final byte DOWN_1 = 9;
  static final byte DOWN_2 = 10;
  static final byte DOWN_3 = 11;
  static final byte DOWN_4 = 12;

  byte _family;
  byte _value;

  int _posX, _posY;

  byte _scrPosition;
  byte _pilePosition;
  byte _pickedPosition;

  boolean _isRed;
  boolean _up;
  boolean _hidden;
  boolean _front;
  boolean _pickedUp;

  public Card(GameScreen g, byte fam, byte value){
    _game = g;
    _family = fam;
    _value = value;
    _pickedUp = false;
    // Families 0 and 1 are not red; every other family is red.
    if(_family <= 1) _isRed = false;
    else _isRed = true;
  }

  void Update(){
    _hidden = false;
    if(_pickedUp){
      _posX = _game._cursorX - 7;
      _posY = _game._cursorY + 5* _pickedPosition;
      return;
    }
    if(_scrPosition <= UP_7){
      _posX = 17*_scrPosition + 1;
      _posY = 5*_pilePosition - 4;
    }
    else if (_scrPosition == PACKET){
      _hidden = true;
    }
    else if (_scrPosition == PICK){
      _posX = 6*_pilePosition + 13;
      _posY = 71;
      _front = true;
    }else{
      // DOWN_1 is 9, so subtracting 9 numbers these slots from zero; DOWN_3 (11) gives x = 2*17+2
      // = 36.
      _posX = (_scrPosition-9)*17 + 2;
      _posY = 106;
      _front = true;
    }
  }
}
