/* Stand-in for the game's native library libgame.so (the Cocos2d-x engine and game code).
   InterfaceAndroid.loadLibs() loads "game"; the engine itself is not rebuilt here. */
