/*
 * Holds the per-layout tables that tie each HID Usage code to a KeyType behaviour preset and up to
 * four display strings: primary, secondary, altgr and shiftaltgr. The presets are top-level
 * KeyType objects, so every entry that names FuncCaps holds the same instance. keyInfoUs is the
 * fullest table, and the other lists cover a subset, mostly the writing keys plus a few relabelled
 * control, keypad and modifier keys. PcType.keyInfoList returns keyInfoUs alone for Windows, or
 * keyInfoUsApple ahead of keyInfoUs otherwise. Top-level properties initialise in file order, so
 * the Func presets must stay above the lists that read them.
 */
package com.velvilio.emulscanner.keyinfo

import com.velvilio.emulscanner.hid.Usage

/**
 * Describes one key. Callers fill the four labels by position after usage and keytype. A
 * two-string entry sets primary and secondary and leaves altgr and shiftaltgr null. A three-string
 * entry such as keyInfoUK's KB_4 ("4", "$", "€") sets only altgr. keytype stores the preset object
 * itself. Because KeyType's fields are var, changing a flag through one entry changes it for every
 * entry that shares that preset. As a data class, equals compares usage, keytype by value, and all
 * four labels.
 */
data class KeyInfo constructor(
        val usage: Usage,
        val keytype: KeyType,
        val primary:String? = null,
        val secondary:String? = null,
        val altgr:String? = null,
        val shiftaltgr:String? = null)

/**
 * These three constants are the only values the presets give type. KeyType does not
 * restrict it to them.
 */
const val KeyNormal = 0
/**
 * Among the presets in this file, only FuncScroll passes this value as type.
 */
const val KeyScroll = 1
/**
 * Among the presets in this file, only FuncOneShot passes this value as type.
 */
const val KeyOneShot = 2

/**
 * Every preset passes KeyType's fields by position, in declaration order: type, controlKey,
 * holdKey, ledEnable, shiftEnable, capsKey, numKey, altGrEnable. Here that gives
 * shiftEnable = true and capsKey = true, with everything else false. Inserting or reordering a
 * field in KeyType would silently shift the meaning of every preset below.
 */
val FuncCaps                         = KeyType(KeyNormal, false, false, false, true  , true    , false,false)
/**
 * Same as FuncCaps but with capsKey = false. Used for digits and symbols whose shifted label is not
 * an uppercase form, e.g. "1" and "!".
 */
val FuncNoCaps                       = KeyType(KeyNormal, false, false, false, true  , false   , false,false)
/**
 * The only preset with numKey = true. Its entries put the navigation label first and the digit
 * second, e.g. "⇲" and "1".
 */
val FuncInPad                        = KeyType(KeyNormal, false, false, false, true  , false   , true , false)
/**
 * FuncCaps flags plus altGrEnable = true. Used for letter keys in layouts that fill altgr and
 * shiftaltgr.
 */
val FuncAltGrCaps                    = KeyType(KeyNormal, false, false, false, true  , true    , false,true  )
/**
 * altGrEnable = true with capsKey = false. Used for the non-letter keys of layouts with AltGr labels.
 */
val FuncAltGr                        = KeyType(KeyNormal, false, false, false, true  , false   , false,true  )
/**
 * controlKey = true while shiftEnable, capsKey, numKey and altGrEnable stay false. Used for Enter, Esc,
 * the F keys, the navigation keys and the mouse buttons.
 */
val FuncControl                      = KeyType(KeyNormal, true , false, false, false , false   , false,false)
/**
 * controlKey and holdKey are both true. Every Ctrl, Shift, Alt, GUI and AltGr entry uses this
 * preset.
 */
val FuncCtrlHold                     = KeyType(KeyNormal, true , true , false, false , false   , false,false)
/**
 * controlKey plus ledEnable. Used by the Caps Lock, Scroll Lock and Num Lock entries,
 * except keyInfoUsApple's Num Lock, which uses FuncControl.
 */
val FuncWithLed                      = KeyType(KeyNormal, true , false, true , false , false   , false,false)
/**
 * Has type KeyNormal with every flag false. Unlike FuncControl it leaves controlKey false, and
 * unlike FuncNoCaps it leaves shiftEnable false. Entries using it pass a single label: the space
 * bar and keypad /, *, - and + in keyInfoUs, and every keypad digit, the period and = in
 * keyInfoUsApple.
 */
val FuncSingle                       = KeyType(KeyNormal)

/**
 * type is KeyOneShot and every flag is false.
 */
val FuncOneShot                      = KeyType(KeyOneShot)
/**
 * type is KeyScroll and every flag is false.
 */
val FuncScroll                       = KeyType(KeyScroll)


/**
 * The fullest table: writing keys, control keys, F1 to F12, navigation and keypad keys, modifiers
 * and three mouse buttons. KB_Application, the two GUI keys and the mouse buttons pass no labels,
 * so all four names stay null. The explicit nulls on the Shift entries equal the defaults. No
 * preset used here has altGrEnable set, and no entry fills altgr or shiftaltgr.
 */
val keyInfoUs = listOf(
    // Writing System Keys
    KeyInfo(Usage.KB_A, FuncCaps, "a","A"),
    KeyInfo(Usage.KB_B, FuncCaps, "b","B"),
    KeyInfo(Usage.KB_C, FuncCaps, "c","C"),
    KeyInfo(Usage.KB_D, FuncCaps, "d","D"),
    KeyInfo(Usage.KB_E, FuncCaps, "e","E"),
    KeyInfo(Usage.KB_F, FuncCaps, "f","F"),
    KeyInfo(Usage.KB_G, FuncCaps, "g","G"),
    KeyInfo(Usage.KB_H, FuncCaps, "h","H"),
    KeyInfo(Usage.KB_I, FuncCaps, "i","I"),
    KeyInfo(Usage.KB_J, FuncCaps, "j","J"),
    KeyInfo(Usage.KB_K, FuncCaps, "k","K"),
    KeyInfo(Usage.KB_L, FuncCaps, "l","L"),
    KeyInfo(Usage.KB_M, FuncCaps, "m","M"),
    KeyInfo(Usage.KB_N, FuncCaps, "n","N"),
    KeyInfo(Usage.KB_O, FuncCaps, "o","O"),
    KeyInfo(Usage.KB_P, FuncCaps, "p","P"),
    KeyInfo(Usage.KB_Q, FuncCaps, "q","Q"),
    KeyInfo(Usage.KB_R, FuncCaps, "r","R"),
    KeyInfo(Usage.KB_S, FuncCaps, "s","S"),
    KeyInfo(Usage.KB_T, FuncCaps, "t","T"),
    KeyInfo(Usage.KB_U, FuncCaps, "u","U"),
    KeyInfo(Usage.KB_V, FuncCaps, "v","V"),
    KeyInfo(Usage.KB_W, FuncCaps, "w","W"),
    KeyInfo(Usage.KB_X, FuncCaps, "x","X"),
    KeyInfo(Usage.KB_Y, FuncCaps, "y","Y"),
    KeyInfo(Usage.KB_Z, FuncCaps, "z","Z"),
    KeyInfo(Usage.KB_1, FuncNoCaps, "1","!"),
    KeyInfo(Usage.KB_2, FuncNoCaps, "2","@"),
    KeyInfo(Usage.KB_3, FuncNoCaps, "3","#"),
    KeyInfo(Usage.KB_4, FuncNoCaps, "4","$"),
    KeyInfo(Usage.KB_5, FuncNoCaps, "5","%"),
    KeyInfo(Usage.KB_6, FuncNoCaps, "6","^"),
    KeyInfo(Usage.KB_7, FuncNoCaps, "7","&"),
    KeyInfo(Usage.KB_8, FuncNoCaps, "8","*"),
    KeyInfo(Usage.KB_9, FuncNoCaps, "9","("),
    KeyInfo(Usage.KB_0, FuncNoCaps, "0",")"),
    // Special & Control Keys
    KeyInfo(Usage.KB_Return, FuncControl,"Enter"),
    KeyInfo(Usage.KB_Escape, FuncControl,"Esc"),
    KeyInfo(Usage.KB_Backspace, FuncControl,"Back\nSpace"),
    KeyInfo(Usage.KB_Tab, FuncControl,"Tab"),
    // Writing & Symbol Keys not connected with letter/numbers
    KeyInfo(Usage.KB_Spacebar, FuncSingle," "),
    KeyInfo(Usage.KB_Minus, FuncNoCaps,"-","_"),
    KeyInfo(Usage.KB_Equal_and_Plus, FuncNoCaps,"=","+"),
    KeyInfo(Usage.KB_Bracket_Left, FuncNoCaps,"[","{"),
    KeyInfo(Usage.KB_Bracket_Right, FuncNoCaps,"]","}"),
    KeyInfo(Usage.KB_Slash, FuncNoCaps,"\\","|"),
    KeyInfo(Usage.KB_Semicolon, FuncNoCaps,";",":"),
    KeyInfo(Usage.KB_Quotation, FuncNoCaps,"'","\""),
    KeyInfo(Usage.KB_GraveAccent, FuncNoCaps,"`","~"),
    KeyInfo(Usage.KB_Comma, FuncNoCaps,",","<"),
    KeyInfo(Usage.KB_Period, FuncNoCaps,".", ">"),
    KeyInfo(Usage.KB_Division, FuncNoCaps,"/","?"),
    KeyInfo(Usage.KB_CapsLock, FuncWithLed,"Caps\nLock"),
    // Keys of F- group
    KeyInfo(Usage.KB_F1, FuncControl,"F1"),
    KeyInfo(Usage.KB_F2, FuncControl,"F2"),
    KeyInfo(Usage.KB_F3, FuncControl,"F3"),
    KeyInfo(Usage.KB_F4, FuncControl,"F4"),
    KeyInfo(Usage.KB_F5, FuncControl,"F5"),
    KeyInfo(Usage.KB_F6, FuncControl,"F6"),
    KeyInfo(Usage.KB_F7, FuncControl,"F7"),
    KeyInfo(Usage.KB_F8, FuncControl,"F8"),
    KeyInfo(Usage.KB_F9, FuncControl,"F9"),
    KeyInfo(Usage.KB_F10, FuncControl,"F10"),
    KeyInfo(Usage.KB_F11, FuncControl,"F11"),
    KeyInfo(Usage.KB_F12, FuncControl,"F12"),
    // General row of nav keys
    KeyInfo(Usage.KB_PrintScreen, FuncControl,"Prt\nscr"),
    KeyInfo(Usage.KB_ScrollLock, FuncWithLed,"Scr\nlock"),
    KeyInfo(Usage.KB_Pause, FuncControl,"Pause"),
    KeyInfo(Usage.KB_Insert, FuncControl,"Ins"),
    KeyInfo(Usage.KB_Home, FuncControl,"Home"),
    KeyInfo(Usage.KB_PageUp, FuncControl,"Page\nup"),
    KeyInfo(Usage.KB_Delete, FuncControl,"Del"),
    KeyInfo(Usage.KB_End, FuncControl,"End"),
    KeyInfo(Usage.KB_PageDown, FuncControl,"Page\ndown"),
    KeyInfo(Usage.KB_RightArrow, FuncControl,"→"),
    KeyInfo(Usage.KB_LeftArrow, FuncControl,"←"),
    KeyInfo(Usage.KB_DownArrow, FuncControl,"↓"),
    KeyInfo(Usage.KB_UpArrow, FuncControl,"↑"),
    // Pad row of nav keys
    KeyInfo(Usage.KP_NumLock_and_Clear, FuncWithLed,"Num\nlock"),
    KeyInfo(Usage.KP_Division, FuncSingle,"/"),
    KeyInfo(Usage.KP_Multiply, FuncSingle,"*"),
    KeyInfo(Usage.KP_Minus, FuncSingle,"-"),
    KeyInfo(Usage.KP_Plus, FuncSingle,"+"),
    KeyInfo(Usage.KP_Enter, FuncControl,"Enter"),
    KeyInfo(Usage.KP_1_and_End, FuncInPad ,"⇲","1"),
    KeyInfo(Usage.KP_2_and_DownArrow, FuncInPad ,"↓","2"),
    KeyInfo(Usage.KP_3_and_PageDown, FuncInPad ,"⇟","3"),
    KeyInfo(Usage.KP_4_and_LeftArrow, FuncInPad ,"←","4"),
    KeyInfo(Usage.KP_5, FuncInPad ,"","5"),
    KeyInfo(Usage.KP_6_and_RightArrow, FuncInPad ,"→","6"),
    KeyInfo(Usage.KP_7_and_Home, FuncInPad ,"⇱","7"),
    KeyInfo(Usage.KP_8_and_UpArrow, FuncInPad ,"↑","8"),
    KeyInfo(Usage.KP_9_and_PageUp, FuncInPad ,"⇞","9"),
    KeyInfo(Usage.KP_0_and_Insert, FuncInPad ,"Ins","0"),
    KeyInfo(Usage.KP_Period_and_Delete, FuncInPad ,"Del","."),
    // Others KeyboardKeys
    KeyInfo(Usage.KB_Application, FuncControl),
    KeyInfo(Usage.KB_LeftControl, FuncCtrlHold,"Ctrl"),
    KeyInfo(Usage.KB_LeftShift, FuncCtrlHold,"Shift", null, null, null),
    KeyInfo(Usage.KB_RightControl, FuncCtrlHold,"Ctrl"),
    KeyInfo(Usage.KB_RightShift, FuncCtrlHold,"Shift", null, null, null),
    KeyInfo(Usage.KB_LeftAlt, FuncCtrlHold,"Alt"),
    KeyInfo(Usage.KB_LeftGUI, FuncCtrlHold),
    KeyInfo(Usage.KB_RightAlt, FuncCtrlHold,"Alt"),
    KeyInfo(Usage.KB_RightGUI, FuncCtrlHold),
    // Mouse buttons
    KeyInfo(Usage.MOUSE_Bt1, FuncControl),
    KeyInfo(Usage.MOUSE_Bt2, FuncControl),
    KeyInfo(Usage.MOUSE_Bt3, FuncControl)
)

/**
 * Unlike keyInfoUs, the keypad digits use FuncSingle with the digit as their only label. F13 to
 * F15 appear instead of F1 to F12, and the modifiers are labelled "opt" and "cmd". Return,
 * Backspace, Tab, Delete, Num Lock and keypad Enter carry no label, so all their names are null.
 * The shiftaltgr of KB_K is a character outside the Basic Multilingual Plane, written as an
 * escaped surrogate pair, so its String.length is 2. The same escape recurs in other Apple lists.
 */
val keyInfoUsApple = listOf(
    // Writing System Keys
    KeyInfo(Usage.KB_GraveAccent, FuncAltGr,"`","~","`","`"),
    KeyInfo(Usage.KB_1, FuncAltGr,"1","!","¡","⁄"),
    KeyInfo(Usage.KB_2, FuncAltGr,"2","@","™","€"),
    KeyInfo(Usage.KB_3, FuncAltGr,"3","#","£","‹"),
    KeyInfo(Usage.KB_4, FuncAltGr,"4","$","¢","›"),
    KeyInfo(Usage.KB_5, FuncAltGr,"5","%","∞","ﬁ"),
    KeyInfo(Usage.KB_6, FuncAltGr,"6","^","§","ﬂ"),
    KeyInfo(Usage.KB_7, FuncAltGr,"7","&","¶","‡"),
    KeyInfo(Usage.KB_8, FuncAltGr,"8","*","•","°"),
    KeyInfo(Usage.KB_9, FuncAltGr,"9","(","ª","·"),
    KeyInfo(Usage.KB_0, FuncAltGr,"0",")","º","\u201a"),
    KeyInfo(Usage.KB_Minus, FuncAltGr,"-","_","–","—"),
    KeyInfo(Usage.KB_Equal_and_Plus, FuncAltGr,"=","+","≠","±"),
    KeyInfo(Usage.KB_Q, FuncAltGrCaps,"q","Q","œ","Œ"),
    KeyInfo(Usage.KB_W, FuncAltGrCaps,"w","W","∑","„"),
    KeyInfo(Usage.KB_E, FuncAltGrCaps,"e","E","´","´"),
    KeyInfo(Usage.KB_R, FuncAltGrCaps,"r","R","®","‰"),
    KeyInfo(Usage.KB_T, FuncAltGrCaps,"t","T","†","ˇ"),
    KeyInfo(Usage.KB_Y, FuncAltGrCaps,"y","Y","¥","Á"),
    KeyInfo(Usage.KB_U, FuncAltGrCaps,"u","U","¨","¨"),
    KeyInfo(Usage.KB_I, FuncAltGrCaps,"i","I","ˆ","ˆ"),
    KeyInfo(Usage.KB_O, FuncAltGrCaps,"o","O","ø","Ø"),
    KeyInfo(Usage.KB_P, FuncAltGrCaps,"p","P","π","∏"),
    KeyInfo(Usage.KB_Bracket_Left, FuncAltGr,"[","{","“","”"),
    KeyInfo(Usage.KB_Bracket_Right, FuncAltGr,"]","}","‘","’"),
    KeyInfo(Usage.KB_Slash, FuncAltGr,"\\","|","«","»"),
    KeyInfo(Usage.KB_A, FuncAltGrCaps,"a","A","å","Å"),
    KeyInfo(Usage.KB_S, FuncAltGrCaps,"s","S","ß","Í"),
    KeyInfo(Usage.KB_D, FuncAltGrCaps,"d","D","∂","Î"),
    KeyInfo(Usage.KB_F, FuncAltGrCaps,"f","F","ƒ","Ï"),
    KeyInfo(Usage.KB_G, FuncAltGrCaps,"g","G","©","˝"),
    KeyInfo(Usage.KB_H, FuncAltGrCaps,"h","H","˙","Ó"),
    KeyInfo(Usage.KB_J, FuncAltGrCaps,"j","J","∆","Ô"),
    KeyInfo(Usage.KB_K, FuncAltGrCaps,"k","K","˚","\uD83C\uDF4E"),
    KeyInfo(Usage.KB_L, FuncAltGrCaps,"l","L","¬","Ò"),
    KeyInfo(Usage.KB_Semicolon, FuncAltGr,";",":","…","Ú"),
    KeyInfo(Usage.KB_Quotation, FuncAltGr,"'","\"","æ","Æ"),
    KeyInfo(Usage.KB_Z, FuncAltGrCaps,"z","Z","Ω","¸"),
    KeyInfo(Usage.KB_X, FuncAltGrCaps,"x","X","≈","˛"),
    KeyInfo(Usage.KB_C, FuncAltGrCaps,"c","C","ç","Ç"),
    KeyInfo(Usage.KB_V, FuncAltGrCaps,"v","V","√","◊"),
    KeyInfo(Usage.KB_B, FuncAltGrCaps,"b","B","∫","ı"),
    KeyInfo(Usage.KB_N, FuncAltGrCaps,"n","N","˜","˜"),
    KeyInfo(Usage.KB_M, FuncAltGrCaps,"m","M","µ","Â"),
    KeyInfo(Usage.KB_Comma, FuncAltGr,",","<","≤","¯"),
    KeyInfo(Usage.KB_Period, FuncAltGr,".",">","≥","˘"),
    KeyInfo(Usage.KB_Division, FuncAltGr,"/","?","÷","¿"),
    // Special KBKeys
    KeyInfo(Usage.KB_Return, FuncControl),
    KeyInfo(Usage.KB_Escape, FuncControl,"esc"),
    KeyInfo(Usage.KB_Backspace, FuncControl),
    KeyInfo(Usage.KB_Tab, FuncControl),
    KeyInfo(Usage.KB_CapsLock, FuncWithLed,"caps"),
    // Nav keys
    KeyInfo(Usage.KB_Insert, FuncControl,"ins"),
    KeyInfo(Usage.KB_Home, FuncControl,"↖"),
    KeyInfo(Usage.KB_PageUp, FuncControl,"⇞"),
    KeyInfo(Usage.KB_Delete, FuncControl),
    KeyInfo(Usage.KB_End, FuncControl,"↘"),
    KeyInfo(Usage.KB_PageDown, FuncControl,"⇟"),
    KeyInfo(Usage.KB_RightArrow, FuncControl,"→"),
    KeyInfo(Usage.KB_LeftArrow, FuncControl,"←"),
    KeyInfo(Usage.KB_DownArrow, FuncControl,"↓"),
    KeyInfo(Usage.KB_UpArrow, FuncControl,"↑"),
    // KP keys
    KeyInfo(Usage.KP_NumLock_and_Clear, FuncControl),
    KeyInfo(Usage.KP_Enter, FuncControl),
    KeyInfo(Usage.KP_1_and_End, FuncSingle,"1"),
    KeyInfo(Usage.KP_2_and_DownArrow, FuncSingle,"2"),
    KeyInfo(Usage.KP_3_and_PageDown, FuncSingle,"3"),
    KeyInfo(Usage.KP_4_and_LeftArrow, FuncSingle,"4"),
    KeyInfo(Usage.KP_5, FuncSingle,"5"),
    KeyInfo(Usage.KP_6_and_RightArrow, FuncSingle,"6"),
    KeyInfo(Usage.KP_7_and_Home, FuncSingle,"7"),
    KeyInfo(Usage.KP_8_and_UpArrow, FuncSingle,"8"),
    KeyInfo(Usage.KP_9_and_PageUp, FuncSingle,"9"),
    KeyInfo(Usage.KP_0_and_Insert, FuncSingle,"0"),
    KeyInfo(Usage.KP_Period_and_Delete, FuncSingle,"."),
    KeyInfo(Usage.KP_Equal, FuncSingle,"="),
    // F keys
    KeyInfo(Usage.KB_MAC_F13, FuncControl,"F13"),
    KeyInfo(Usage.KB_MAC_F14, FuncControl),
    KeyInfo(Usage.KB_MAC_F15, FuncControl),
    // Modifier keys
    KeyInfo(Usage.KB_LeftControl, FuncCtrlHold,"ctrl"),
    KeyInfo(Usage.KB_LeftShift, FuncCtrlHold,"shift"),
    KeyInfo(Usage.KB_LeftAlt, FuncCtrlHold,"opt"),
    KeyInfo(Usage.KB_LeftGUI, FuncCtrlHold,"cmd"),
    KeyInfo(Usage.KB_RightControl, FuncCtrlHold,"ctrl"),
    KeyInfo(Usage.KB_RightShift, FuncCtrlHold,"shift"),
    KeyInfo(Usage.KB_RightAlt, FuncCtrlHold,"opt"),
    KeyInfo(Usage.KB_RightGUI, FuncCtrlHold,"cmd"),
)

/**
 * Covers only the writing keys and the right Alt key, which is labelled "AltGr". Most entries
 * carry no AltGr labels. Where only one is given, as "€" on KB_4, altgr is set and shiftaltgr
 * stays null. KB_Slash and KB_NonUs_Slash_Right are separate entries, each with its own labels.
 */
val keyInfoUK = listOf(
    // Writing System Keys
    KeyInfo(Usage.KB_A, FuncAltGrCaps,"a","A","á","Á"),
    KeyInfo(Usage.KB_B, FuncAltGrCaps,"b","B"),
    KeyInfo(Usage.KB_C, FuncAltGrCaps,"c","C"),
    KeyInfo(Usage.KB_D, FuncAltGrCaps,"d","D"),
    KeyInfo(Usage.KB_E, FuncAltGrCaps,"e","E","é","É"),
    KeyInfo(Usage.KB_F, FuncAltGrCaps,"f","F"),
    KeyInfo(Usage.KB_G, FuncAltGrCaps,"g","G"),
    KeyInfo(Usage.KB_H, FuncAltGrCaps,"h","H"),
    KeyInfo(Usage.KB_I, FuncAltGrCaps,"i","I","í","Í"),
    KeyInfo(Usage.KB_J, FuncAltGrCaps,"j","J"),
    KeyInfo(Usage.KB_K, FuncAltGrCaps,"k","K"),
    KeyInfo(Usage.KB_L, FuncAltGrCaps,"l","L"),
    KeyInfo(Usage.KB_M, FuncAltGrCaps,"m","M"),
    KeyInfo(Usage.KB_N, FuncAltGrCaps,"n","N"),
    KeyInfo(Usage.KB_O, FuncAltGrCaps,"o","O","ó","Ó"),
    KeyInfo(Usage.KB_P, FuncAltGrCaps,"p","P"),
    KeyInfo(Usage.KB_Q, FuncAltGrCaps,"q","Q"),
    KeyInfo(Usage.KB_R, FuncAltGrCaps,"r","R"),
    KeyInfo(Usage.KB_S, FuncAltGrCaps,"s","S"),
    KeyInfo(Usage.KB_T, FuncAltGrCaps,"t","T"),
    KeyInfo(Usage.KB_U, FuncAltGrCaps,"u","U","ú","Ú"),
    KeyInfo(Usage.KB_V, FuncAltGrCaps,"v","V"),
    KeyInfo(Usage.KB_W, FuncAltGrCaps,"w","W"),
    KeyInfo(Usage.KB_X, FuncAltGrCaps,"x","X"),
    KeyInfo(Usage.KB_Y, FuncAltGrCaps,"y","Y"),
    KeyInfo(Usage.KB_Z, FuncAltGrCaps,"z","Z"),
    KeyInfo(Usage.KB_1, FuncAltGr,"1","!"),
    KeyInfo(Usage.KB_2, FuncAltGr,"2","\""),
    KeyInfo(Usage.KB_3, FuncAltGr,"3","£"),
    KeyInfo(Usage.KB_4, FuncAltGr,"4","$","€"),
    KeyInfo(Usage.KB_5, FuncAltGr,"5","%"),
    KeyInfo(Usage.KB_6, FuncAltGr,"6","^"),
    KeyInfo(Usage.KB_7, FuncAltGr,"7","&"),
    KeyInfo(Usage.KB_8, FuncAltGr,"8","*"),
    KeyInfo(Usage.KB_9, FuncAltGr,"9","("),
    KeyInfo(Usage.KB_0, FuncAltGr,"0",")"),
    KeyInfo(Usage.KB_Semicolon, FuncAltGr,";",":"),
    KeyInfo(Usage.KB_Quotation, FuncAltGr,"'","@"),
    KeyInfo(Usage.KB_GraveAccent, FuncAltGr,"`","¬","¦"),
    KeyInfo(Usage.KB_Comma, FuncAltGr,",","<"),
    KeyInfo(Usage.KB_Period, FuncAltGr,".",">"),
    KeyInfo(Usage.KB_Division, FuncAltGr,"/","?"),
    KeyInfo(Usage.KB_Minus, FuncAltGr,"-","_"),
    KeyInfo(Usage.KB_Equal_and_Plus, FuncAltGr,"=","+"),
    KeyInfo(Usage.KB_Bracket_Left, FuncAltGr,"[","{"),
    KeyInfo(Usage.KB_Bracket_Right, FuncAltGr,"]","}"),
    KeyInfo(Usage.KB_Slash, FuncAltGr,"#","~","\\","|"),
    KeyInfo(Usage.KB_NonUs_Slash_Right, FuncAltGr,"\\","|"),
    // Others KeyboardKeys
    KeyInfo(Usage.KB_RightAlt, FuncCtrlHold,"AltGr"),
)

/**
 * Apple UK table. Each letter, digit and punctuation entry passes four strings, with letters on
 * FuncAltGrCaps and the rest on FuncAltGr. The only other entries are the two Alt keys, labelled
 * "alt". It differs from keyInfoUsApple in places. KB_2 has "€" as altgr rather than shiftaltgr.
 * KB_3 swaps "#" and "£", giving "£" as secondary and "#" as altgr. KB_NonUs_Slash_Right passes
 * empty strings, not null, for altgr and shiftaltgr.
 */
val keyInfoUKApple = listOf(
    // Writing System Keys
    KeyInfo(Usage.KB_A, FuncAltGrCaps,"a","A","å","Å"),
    KeyInfo(Usage.KB_B, FuncAltGrCaps,"b","B","∫","ı"),
    KeyInfo(Usage.KB_C, FuncAltGrCaps,"c","C","ç","Ç"),
    KeyInfo(Usage.KB_D, FuncAltGrCaps,"d","D","∂","Î"),
    KeyInfo(Usage.KB_E, FuncAltGrCaps,"e","E","´","‰"),
    KeyInfo(Usage.KB_F, FuncAltGrCaps,"f","F","ƒ","Ï"),
    KeyInfo(Usage.KB_G, FuncAltGrCaps,"g","G","©","Ì"),
    KeyInfo(Usage.KB_H, FuncAltGrCaps,"h","H","˙","Ó"),
    KeyInfo(Usage.KB_I, FuncAltGrCaps,"i","I","ˆ","È"),
    KeyInfo(Usage.KB_J, FuncAltGrCaps,"j","J","∆","Ô"),
    KeyInfo(Usage.KB_K, FuncAltGrCaps,"k","K","˚","\uD83C\uDF4E"),
    KeyInfo(Usage.KB_L, FuncAltGrCaps,"l","L","¬","Ò"),
    KeyInfo(Usage.KB_M, FuncAltGrCaps,"m","M","µ","˜"),
    KeyInfo(Usage.KB_N, FuncAltGrCaps,"n","N","˜","ˆ"),
    KeyInfo(Usage.KB_O, FuncAltGrCaps,"o","O","ø","Ø"),
    KeyInfo(Usage.KB_P, FuncAltGrCaps,"p","P","π","∏"),
    KeyInfo(Usage.KB_Q, FuncAltGrCaps,"q","Q","œ","Œ"),
    KeyInfo(Usage.KB_R, FuncAltGrCaps,"r","R","®","Â"),
    KeyInfo(Usage.KB_S, FuncAltGrCaps,"s","S","ß","Í"),
    KeyInfo(Usage.KB_T, FuncAltGrCaps,"t","T","†","Ê"),
    KeyInfo(Usage.KB_U, FuncAltGrCaps,"u","U","¨","Ë"),
    KeyInfo(Usage.KB_V, FuncAltGrCaps,"v","V","√","◊"),
    KeyInfo(Usage.KB_W, FuncAltGrCaps,"w","W","∑","„"),
    KeyInfo(Usage.KB_X, FuncAltGrCaps,"x","X","≈","Ù"),
    KeyInfo(Usage.KB_Y, FuncAltGrCaps,"y","Y","¥","Á"),
    KeyInfo(Usage.KB_Z, FuncAltGrCaps,"z","Z","Ω","Û"),
    KeyInfo(Usage.KB_1, FuncAltGr,"1","!","¡","⁄"),
    KeyInfo(Usage.KB_2, FuncAltGr,"2","@","€","™"),
    KeyInfo(Usage.KB_3, FuncAltGr,"3","£","#","‹"),
    KeyInfo(Usage.KB_4, FuncAltGr,"4","$","¢","›"),
    KeyInfo(Usage.KB_5, FuncAltGr,"5","%","∞","ﬁ"),
    KeyInfo(Usage.KB_6, FuncAltGr,"6","^","§","ﬂ"),
    KeyInfo(Usage.KB_7, FuncAltGr,"7","&","¶","‡"),
    KeyInfo(Usage.KB_8, FuncAltGr,"8","*","•","°"),
    KeyInfo(Usage.KB_9, FuncAltGr,"9","(","ª","·"),
    KeyInfo(Usage.KB_0, FuncAltGr,"0",")","º","\u201a"),
    KeyInfo(Usage.KB_Semicolon, FuncAltGr,";",":","…","Ú"),
    KeyInfo(Usage.KB_Quotation, FuncAltGr,"'","\"","æ","Æ"),
    KeyInfo(Usage.KB_GraveAccent, FuncAltGr,"`","~","`","Ÿ"),
    KeyInfo(Usage.KB_Comma, FuncAltGr,",","<","≤","¯"),
    KeyInfo(Usage.KB_Period, FuncAltGr,".",">","≥","˘"),
    KeyInfo(Usage.KB_Division, FuncAltGr,"/","?","÷","¿"),
    KeyInfo(Usage.KB_Minus, FuncAltGr,"-","_","–","—"),
    KeyInfo(Usage.KB_Equal_and_Plus, FuncAltGr,"=","+","≠","±"),
    KeyInfo(Usage.KB_Bracket_Left, FuncAltGr,"[","{","“","”"),
    KeyInfo(Usage.KB_Bracket_Right, FuncAltGr,"]","}","‘","’"),
    KeyInfo(Usage.KB_Slash, FuncAltGr,"\\","|","«","»"),
    KeyInfo(Usage.KB_NonUs_Slash_Right, FuncAltGr,"§","±","",""),
    KeyInfo(Usage.KB_LeftAlt, FuncCtrlHold,"alt"),
    KeyInfo(Usage.KB_RightAlt, FuncCtrlHold,"alt"),
)

/**
 * German PC table. KB_Y carries "z" and KB_Z carries "y", so each label follows the character this
 * layout gives that usage code. Unlike keyInfoUs, the digit row uses FuncAltGrCaps, so its capsKey
 * flag is true where keyInfoUs leaves it false. Most AltGr labels are a single altgr, such as "@"
 * on KB_Q or "{" on KB_7. Only KB_Minus fills both altgr and shiftaltgr, and its shiftaltgr is
 * written as a Unicode escape. The entries after the writing keys relabel keypad 0 and period, the
 * navigation keys, Ctrl and right Alt. KB_PageUp and KB_PageDown both carry "Bild".
 */
val keyInfoGer = listOf(
    // Writing System Keys
    KeyInfo(Usage.KB_A, FuncAltGrCaps,"a","A"),
    KeyInfo(Usage.KB_B, FuncAltGrCaps,"b","B"),
    KeyInfo(Usage.KB_C, FuncAltGrCaps,"c","C"),
    KeyInfo(Usage.KB_D, FuncAltGrCaps,"d","D"),
    KeyInfo(Usage.KB_E, FuncAltGrCaps,"e","E","€"),
    KeyInfo(Usage.KB_F, FuncAltGrCaps,"f","F"),
    KeyInfo(Usage.KB_G, FuncAltGrCaps,"g","G"),
    KeyInfo(Usage.KB_H, FuncAltGrCaps,"h","H"),
    KeyInfo(Usage.KB_I, FuncAltGrCaps,"i","I"),
    KeyInfo(Usage.KB_J, FuncAltGrCaps,"j","J"),
    KeyInfo(Usage.KB_K, FuncAltGrCaps,"k","K"),
    KeyInfo(Usage.KB_L, FuncAltGrCaps,"l","L"),
    KeyInfo(Usage.KB_M, FuncAltGrCaps,"m","M","\u03bc"),
    KeyInfo(Usage.KB_N, FuncAltGrCaps,"n","N"),
    KeyInfo(Usage.KB_O, FuncAltGrCaps,"o","O"),
    KeyInfo(Usage.KB_P, FuncAltGrCaps,"p","P"),
    KeyInfo(Usage.KB_Q, FuncAltGrCaps,"q","Q","@"),
    KeyInfo(Usage.KB_R, FuncAltGrCaps,"r","R"),
    KeyInfo(Usage.KB_S, FuncAltGrCaps,"s","S"),
    KeyInfo(Usage.KB_T, FuncAltGrCaps,"t","T"),
    KeyInfo(Usage.KB_U, FuncAltGrCaps,"u","U"),
    KeyInfo(Usage.KB_V, FuncAltGrCaps,"v","V"),
    KeyInfo(Usage.KB_W, FuncAltGrCaps,"w","W"),
    KeyInfo(Usage.KB_X, FuncAltGrCaps,"x","X"),
    KeyInfo(Usage.KB_Y, FuncAltGrCaps,"z","Z"),
    KeyInfo(Usage.KB_Z, FuncAltGrCaps,"y","Y"),
    KeyInfo(Usage.KB_1, FuncAltGrCaps,"1","!"),
    KeyInfo(Usage.KB_2, FuncAltGrCaps,"2","\"","²"),
    KeyInfo(Usage.KB_3, FuncAltGrCaps,"3","§","³"),
    KeyInfo(Usage.KB_4, FuncAltGrCaps,"4","$"),
    KeyInfo(Usage.KB_5, FuncAltGrCaps,"5","%"),
    KeyInfo(Usage.KB_6, FuncAltGrCaps,"6","&"),
    KeyInfo(Usage.KB_7, FuncAltGrCaps,"7","/","{"),
    KeyInfo(Usage.KB_8, FuncAltGrCaps,"8","(","["),
    KeyInfo(Usage.KB_9, FuncAltGrCaps,"9",")","]"),
    KeyInfo(Usage.KB_0, FuncAltGrCaps,"0","=","}"),
    KeyInfo(Usage.KB_Semicolon, FuncAltGrCaps,"ö","Ö"),
    KeyInfo(Usage.KB_Quotation, FuncAltGrCaps,"ä","Ä"),
    KeyInfo(Usage.KB_GraveAccent, FuncAltGr,"^","°"),
    KeyInfo(Usage.KB_Comma, FuncAltGrCaps,",",";"),
    KeyInfo(Usage.KB_Period, FuncAltGrCaps,".",":"),
    KeyInfo(Usage.KB_Division, FuncAltGr,"-","_"),
    KeyInfo(Usage.KB_Minus, FuncAltGrCaps,"ß","?","\\","\u1e9e"),
    KeyInfo(Usage.KB_Equal_and_Plus, FuncAltGr,"´","`"),
    KeyInfo(Usage.KB_Bracket_Left, FuncAltGrCaps,"ü","Ü"),
    KeyInfo(Usage.KB_Bracket_Right, FuncAltGrCaps,"+","*","~"),
    KeyInfo(Usage.KB_Slash, FuncAltGrCaps,"#","'"),
    KeyInfo(Usage.KB_NonUs_Slash_Right, FuncAltGr,"<",">","|"),
    // KP keys
    KeyInfo(Usage.KP_0_and_Insert, FuncInPad,"Einfg","0"),
    KeyInfo(Usage.KP_Period_and_Delete, FuncInPad,"Entf","."),
    // Others KeyboardKeys
    KeyInfo(Usage.KB_PrintScreen, FuncControl,"Druck"),
    KeyInfo(Usage.KB_ScrollLock, FuncWithLed,"Rollen"),
    KeyInfo(Usage.KB_Insert, FuncControl,"Einfg"),
    KeyInfo(Usage.KB_Home, FuncControl,"Pos"),
    KeyInfo(Usage.KB_PageUp, FuncControl,"Bild"),
    KeyInfo(Usage.KB_Delete, FuncControl,"Entf"),
    KeyInfo(Usage.KB_End, FuncControl,"Ende"),
    KeyInfo(Usage.KB_PageDown, FuncControl,"Bild"),
    KeyInfo(Usage.KB_LeftControl, FuncCtrlHold,"Strg"),
    KeyInfo(Usage.KB_RightControl, FuncCtrlHold,"Strg"),
    KeyInfo(Usage.KB_RightAlt, FuncCtrlHold,"AltGr"),
)

/**
 * Apple German table, with the same KB_Y/KB_Z swap as keyInfoGer and four labels on every writing
 * key. Letters and the three umlaut keys (KB_Semicolon, KB_Quotation, KB_Bracket_Left) use
 * FuncAltGrCaps. Every other writing key uses FuncAltGr, including KB_Bracket_Right and KB_Slash,
 * which keyInfoGer gives FuncAltGrCaps. KB_GraveAccent and KB_NonUs_Slash_Right trade labels with
 * keyInfoGer: here KB_GraveAccent carries "<" and ">" while KB_NonUs_Slash_Right carries "^" and
 * "°". Brackets sit on the digit row's AltGr, e.g. "[" on KB_5 and "{" on KB_8. Only the two Alt
 * keys follow.
 */
val keyInfoGerApple = listOf(
    // Writing System Keys
    KeyInfo(Usage.KB_A, FuncAltGrCaps,"a","A","å","Å"),
    KeyInfo(Usage.KB_B, FuncAltGrCaps,"b","B","∫","‹"),
    KeyInfo(Usage.KB_C, FuncAltGrCaps,"c","C","ç","Ç"),
    KeyInfo(Usage.KB_D, FuncAltGrCaps,"d","D","∂","™"),
    KeyInfo(Usage.KB_E, FuncAltGrCaps,"e","E","€","‰"),
    KeyInfo(Usage.KB_F, FuncAltGrCaps,"f","F","ƒ","Ï"),
    KeyInfo(Usage.KB_G, FuncAltGrCaps,"g","G","©","Ì"),
    KeyInfo(Usage.KB_H, FuncAltGrCaps,"h","H","ª","Ó"),
    KeyInfo(Usage.KB_I, FuncAltGrCaps,"i","I","⁄","Û"),
    KeyInfo(Usage.KB_J, FuncAltGrCaps,"j","J","º","ı"),
    KeyInfo(Usage.KB_K, FuncAltGrCaps,"k","K","∆","ˆ"),
    KeyInfo(Usage.KB_L, FuncAltGrCaps,"l","L","@","ﬂ"),
    KeyInfo(Usage.KB_M, FuncAltGrCaps,"m","M","µ","˘"),
    KeyInfo(Usage.KB_N, FuncAltGrCaps,"n","N","~","›"),
    KeyInfo(Usage.KB_O, FuncAltGrCaps,"o","O","ø","Ø"),
    KeyInfo(Usage.KB_P, FuncAltGrCaps,"p","P","π","∏"),
    KeyInfo(Usage.KB_Q, FuncAltGrCaps,"q","Q","«","»"),
    KeyInfo(Usage.KB_R, FuncAltGrCaps,"r","R","®","¸"),
    KeyInfo(Usage.KB_S, FuncAltGrCaps,"s","S","\u201a","Í"),
    KeyInfo(Usage.KB_T, FuncAltGrCaps,"t","T","†","˝"),
    KeyInfo(Usage.KB_U, FuncAltGrCaps,"u","U","¨","Á"),
    KeyInfo(Usage.KB_V, FuncAltGrCaps,"v","V","√","◊"),
    KeyInfo(Usage.KB_W, FuncAltGrCaps,"w","W","∑","„"),
    KeyInfo(Usage.KB_X, FuncAltGrCaps,"x","X","≈","Ù"),
    KeyInfo(Usage.KB_Y, FuncAltGrCaps,"z","Z","Ω","ˇ"),
    KeyInfo(Usage.KB_Z, FuncAltGrCaps,"y","Y","¥","‡"),
    KeyInfo(Usage.KB_1, FuncAltGr,"1","!","¡","¬"),
    KeyInfo(Usage.KB_2, FuncAltGr,"2","\"","“","”"),
    KeyInfo(Usage.KB_3, FuncAltGr,"3","§","¶","#"),
    KeyInfo(Usage.KB_4, FuncAltGr,"4","$","¢","£"),
    KeyInfo(Usage.KB_5, FuncAltGr,"5","%","[","ﬁ"),
    KeyInfo(Usage.KB_6, FuncAltGr,"6","&","]","^"),
    KeyInfo(Usage.KB_7, FuncAltGr,"7","/","|","\\"),
    KeyInfo(Usage.KB_8, FuncAltGr,"8","(","{","˜"),
    KeyInfo(Usage.KB_9, FuncAltGr,"9",")","}","·"),
    KeyInfo(Usage.KB_0, FuncAltGr,"0","=","≠","¯"),
    KeyInfo(Usage.KB_Semicolon, FuncAltGrCaps,"ö","Ö","œ","Œ"),
    KeyInfo(Usage.KB_Quotation, FuncAltGrCaps,"ä","Ä","æ","Æ"),
    KeyInfo(Usage.KB_GraveAccent, FuncAltGr,"<",">","≤","≥"),
    KeyInfo(Usage.KB_Comma, FuncAltGr,",",";","∞","˛"),
    KeyInfo(Usage.KB_Period, FuncAltGr,".",":","…","÷"),
    KeyInfo(Usage.KB_Division, FuncAltGr,"-","_","–","—"),
    KeyInfo(Usage.KB_Minus, FuncAltGr,"ß","?","¿","˙"),
    KeyInfo(Usage.KB_Equal_and_Plus, FuncAltGr,"´","`","'","˚"),
    KeyInfo(Usage.KB_Bracket_Left, FuncAltGrCaps,"ü","Ü","•","°"),
    KeyInfo(Usage.KB_Bracket_Right, FuncAltGr,"+","*","±","\uD83C\uDF4E"),
    KeyInfo(Usage.KB_Slash, FuncAltGr,"#","'","‘","’"),
    KeyInfo(Usage.KB_NonUs_Slash_Right, FuncAltGr,"^","°","„","“"),
    KeyInfo(Usage.KB_LeftAlt, FuncCtrlHold,"alt"),
    KeyInfo(Usage.KB_RightAlt, FuncCtrlHold,"alt"),
)

/**
 * French PC table. Labels follow the character this layout gives each usage code: KB_Q carries
 * "a", KB_W carries "z", KB_M carries "," and KB_Semicolon carries "m". The digit row puts the
 * unshifted symbol first and the digit second, e.g. KB_2 gives "é" then "2", with "~" as altgr.
 * Every writing key uses FuncAltGrCaps except KB_GraveAccent and KB_NonUs_Slash_Right, which use
 * FuncAltGr. KB_GraveAccent passes an empty secondary string. Later entries relabel keypad 1, 0
 * and period, the control and navigation keys, both Shift keys as "Maj" and right Alt as "AltGr".
 */
val keyInfoFra = listOf(
    // Writing System Keys
    KeyInfo(Usage.KB_A, FuncAltGrCaps,"q","Q"),
    KeyInfo(Usage.KB_B, FuncAltGrCaps,"b","B"),
    KeyInfo(Usage.KB_C, FuncAltGrCaps,"c","C"),
    KeyInfo(Usage.KB_D, FuncAltGrCaps,"d","D"),
    KeyInfo(Usage.KB_E, FuncAltGrCaps,"e","E","€"),
    KeyInfo(Usage.KB_F, FuncAltGrCaps,"f","F"),
    KeyInfo(Usage.KB_G, FuncAltGrCaps,"g","G"),
    KeyInfo(Usage.KB_H, FuncAltGrCaps,"h","H"),
    KeyInfo(Usage.KB_I, FuncAltGrCaps,"i","I"),
    KeyInfo(Usage.KB_J, FuncAltGrCaps,"j","J"),
    KeyInfo(Usage.KB_K, FuncAltGrCaps,"k","K"),
    KeyInfo(Usage.KB_L, FuncAltGrCaps,"l","L"),
    KeyInfo(Usage.KB_M, FuncAltGrCaps,",","?"),
    KeyInfo(Usage.KB_N, FuncAltGrCaps,"n","N"),
    KeyInfo(Usage.KB_O, FuncAltGrCaps,"o","O"),
    KeyInfo(Usage.KB_P, FuncAltGrCaps,"p","P"),
    KeyInfo(Usage.KB_Q, FuncAltGrCaps,"a","A"),
    KeyInfo(Usage.KB_R, FuncAltGrCaps,"r","R"),
    KeyInfo(Usage.KB_S, FuncAltGrCaps,"s","S"),
    KeyInfo(Usage.KB_T, FuncAltGrCaps,"t","T"),
    KeyInfo(Usage.KB_U, FuncAltGrCaps,"u","U"),
    KeyInfo(Usage.KB_V, FuncAltGrCaps,"v","V"),
    KeyInfo(Usage.KB_W, FuncAltGrCaps,"z","Z"),
    KeyInfo(Usage.KB_X, FuncAltGrCaps,"x","X"),
    KeyInfo(Usage.KB_Y, FuncAltGrCaps,"y","Y"),
    KeyInfo(Usage.KB_Z, FuncAltGrCaps,"w","W"),
    KeyInfo(Usage.KB_1, FuncAltGrCaps,"&","1"),
    KeyInfo(Usage.KB_2, FuncAltGrCaps,"é","2","~"),
    KeyInfo(Usage.KB_3, FuncAltGrCaps,"\"","3","#"),
    KeyInfo(Usage.KB_4, FuncAltGrCaps,"'","4","{"),
    KeyInfo(Usage.KB_5, FuncAltGrCaps,"(","5","["),
    KeyInfo(Usage.KB_6, FuncAltGrCaps,"-","6","|"),
    KeyInfo(Usage.KB_7, FuncAltGrCaps,"è","7","`"),
    KeyInfo(Usage.KB_8, FuncAltGrCaps,"_","8","\\"),
    KeyInfo(Usage.KB_9, FuncAltGrCaps,"ç","9","^"),
    KeyInfo(Usage.KB_0, FuncAltGrCaps,"à","0","@"),
    KeyInfo(Usage.KB_Semicolon, FuncAltGrCaps,"m","M"),
    KeyInfo(Usage.KB_Quotation, FuncAltGrCaps,"ù","%"),
    KeyInfo(Usage.KB_GraveAccent, FuncAltGr,"²",""),
    KeyInfo(Usage.KB_Comma, FuncAltGrCaps,";","."),
    KeyInfo(Usage.KB_Period, FuncAltGrCaps,":","/"),
    KeyInfo(Usage.KB_Division, FuncAltGrCaps,"!","§"),
    KeyInfo(Usage.KB_Minus, FuncAltGrCaps,")","°","]"),
    KeyInfo(Usage.KB_Equal_and_Plus, FuncAltGrCaps,"=","+","}"),
    KeyInfo(Usage.KB_Bracket_Left, FuncAltGrCaps,"^","¨"),
    KeyInfo(Usage.KB_Bracket_Right, FuncAltGrCaps,"$","£","¤"),
    KeyInfo(Usage.KB_Slash, FuncAltGrCaps,"*","µ"),
    KeyInfo(Usage.KB_NonUs_Slash_Right, FuncAltGr,"<",">"),
    // KP keys
    KeyInfo(Usage.KP_1_and_End, FuncInPad, "Fin","1"),
    KeyInfo(Usage.KP_0_and_Insert, FuncInPad, "Ins","0"),
    KeyInfo(Usage.KP_Period_and_Delete, FuncInPad, "Suppr","."),
    // Others KeyboardKeys
    KeyInfo(Usage.KB_Return, FuncControl,"Entrée"),
    KeyInfo(Usage.KB_Escape, FuncControl,"Ech"),
    KeyInfo(Usage.KB_Backspace, FuncControl,"RetArr"),
    KeyInfo(Usage.KB_CapsLock, FuncWithLed,"Verr.maj"),
    KeyInfo(Usage.KB_PrintScreen, FuncControl,"Imp.\nécr."),
    KeyInfo(Usage.KB_ScrollLock, FuncWithLed,"Arrét\ndéfil"),
    KeyInfo(Usage.KB_Pause, FuncControl,"Pause"),
    KeyInfo(Usage.KB_Insert, FuncControl,"Ins"),
    KeyInfo(Usage.KB_Home, FuncControl,"↖"),
    KeyInfo(Usage.KB_PageUp, FuncControl,"⇞"),
    KeyInfo(Usage.KB_Delete, FuncControl,"Suppr"),
    KeyInfo(Usage.KB_End, FuncControl,"Fin"),
    KeyInfo(Usage.KB_PageDown, FuncControl,"⇟"),
    KeyInfo(Usage.KP_NumLock_and_Clear, FuncWithLed,"Ver\nNum"),
    KeyInfo(Usage.KB_LeftShift, FuncCtrlHold,"Maj"),
    KeyInfo(Usage.KB_RightShift, FuncCtrlHold,"Maj"),
    KeyInfo(Usage.KB_RightAlt, FuncCtrlHold,"AltGr"),
)

/**
 * Uses the same usage-code remapping as keyInfoFra, e.g. KB_A carries "q". Every writing key has
 * all four labels. The number row uses FuncAltGr and keeps the symbol first, e.g. KB_1 gives "&"
 * then "1". KB_M uses FuncAltGr rather than FuncAltGrCaps, so its capsKey flag is false.
 */
val keyInfoFraApple = listOf(
    // Writing System Keys
    KeyInfo(Usage.KB_A, FuncAltGrCaps,"q","Q","‡","Ω"),
    KeyInfo(Usage.KB_B, FuncAltGrCaps,"b","B","ß","∫"),
    KeyInfo(Usage.KB_C, FuncAltGrCaps,"c","C","©","¢"),
    KeyInfo(Usage.KB_D, FuncAltGrCaps,"d","D","∂","∆"),
    KeyInfo(Usage.KB_E, FuncAltGrCaps,"e","E","ê","Ê"),
    KeyInfo(Usage.KB_F, FuncAltGrCaps,"f","F","ƒ","·"),
    KeyInfo(Usage.KB_G, FuncAltGrCaps,"g","G","ﬁ","ﬂ"),
    KeyInfo(Usage.KB_H, FuncAltGrCaps,"h","H","Ì","Î"),
    KeyInfo(Usage.KB_I, FuncAltGrCaps,"i","I","î","ï"),
    KeyInfo(Usage.KB_J, FuncAltGrCaps,"j","J","Ï","Í"),
    KeyInfo(Usage.KB_K, FuncAltGrCaps,"k","K","È","Ë"),
    KeyInfo(Usage.KB_L, FuncAltGrCaps,"l","L","¬","|"),
    KeyInfo(Usage.KB_M, FuncAltGr,",","?","∞","¿"),
    KeyInfo(Usage.KB_N, FuncAltGrCaps,"n","N","~","ı"),
    KeyInfo(Usage.KB_O, FuncAltGrCaps,"o","O","œ","Œ"),
    KeyInfo(Usage.KB_P, FuncAltGrCaps,"p","P","π","∏"),
    KeyInfo(Usage.KB_Q, FuncAltGrCaps,"a","A","æ","Æ"),
    KeyInfo(Usage.KB_R, FuncAltGrCaps,"r","R","®","\u201a"),
    KeyInfo(Usage.KB_S, FuncAltGrCaps,"s","S","Ò","∑"),
    KeyInfo(Usage.KB_T, FuncAltGrCaps,"t","T","†","™"),
    KeyInfo(Usage.KB_U, FuncAltGrCaps,"u","U","º","ª"),
    KeyInfo(Usage.KB_V, FuncAltGrCaps,"v","V","◊","√"),
    KeyInfo(Usage.KB_W, FuncAltGrCaps,"z","Z","Â","Å"),
    KeyInfo(Usage.KB_X, FuncAltGrCaps,"x","X","≈","⁄"),
    KeyInfo(Usage.KB_Y, FuncAltGrCaps,"y","Y","Ú","Ÿ"),
    KeyInfo(Usage.KB_Z, FuncAltGrCaps,"w","W","‹","›"),
    KeyInfo(Usage.KB_1, FuncAltGr,"&","1","\uD83C\uDF4E","´"),
    KeyInfo(Usage.KB_2, FuncAltGr,"é","2","ë","„"),
    KeyInfo(Usage.KB_3, FuncAltGr,"\"","3","“","”"),
    KeyInfo(Usage.KB_4, FuncAltGr,"'","4","‘","’"),
    KeyInfo(Usage.KB_5, FuncAltGr,"(","5","{","["),
    KeyInfo(Usage.KB_6, FuncAltGr,"§","6","¶","å"),
    KeyInfo(Usage.KB_7, FuncAltGr,"è","7","«","»"),
    KeyInfo(Usage.KB_8, FuncAltGr,"!","8","¡","Û"),
    KeyInfo(Usage.KB_9, FuncAltGr,"ç","9","Ç","Á"),
    KeyInfo(Usage.KB_0, FuncAltGr,"à","0","ø","Ø"),
    KeyInfo(Usage.KB_Semicolon, FuncAltGrCaps,"m","M","µ","Ó"),
    KeyInfo(Usage.KB_Quotation, FuncAltGr,"ù","%","Ù","‰"),
    KeyInfo(Usage.KB_GraveAccent, FuncAltGr,"<",">","≤","≥"),
    KeyInfo(Usage.KB_Comma, FuncAltGr,";",".","…","•"),
    KeyInfo(Usage.KB_Period, FuncAltGr,":","/","÷","\\"),
    KeyInfo(Usage.KB_Division, FuncAltGr,"=","+","≠","±"),
    KeyInfo(Usage.KB_Minus, FuncAltGr,")","°","}","]"),
    KeyInfo(Usage.KB_Equal_and_Plus, FuncAltGr,"-","_","—","–"),
    KeyInfo(Usage.KB_Bracket_Left, FuncAltGr,"^","¨","ô","Ô"),
    KeyInfo(Usage.KB_Bracket_Right, FuncAltGr,"$","*","€","¥"),
    KeyInfo(Usage.KB_Slash, FuncAltGr,"`","£","@","#"),
    KeyInfo(Usage.KB_NonUs_Slash_Right, FuncAltGr,"@","#","•","Ÿ"),
    KeyInfo(Usage.KB_Escape, FuncControl,"éch"),
    KeyInfo(Usage.KB_CapsLock, FuncWithLed,"verr.\nmaj"),
    KeyInfo(Usage.KB_End, FuncControl,"fin"),
    KeyInfo(Usage.KB_LeftShift, FuncCtrlHold,"maj"),
    KeyInfo(Usage.KB_RightShift, FuncCtrlHold,"maj"),
    KeyInfo(Usage.KB_LeftAlt, FuncCtrlHold,"alt"),
    KeyInfo(Usage.KB_RightAlt, FuncCtrlHold,"alt"),
)

/**
 * Russian PC table, made up only of writing keys and only FuncCaps and FuncNoCaps presets.
 * Cyrillic letters replace the Latin labels. Letters that land on punctuation positions, such as
 * "ж" on KB_Semicolon and "б" on KB_Comma, also use FuncCaps. KB_Division gives "." and ",", where
 * keyInfoUs gives "/" and "?". KB_Slash and KB_NonUs_Slash_Right carry the same two labels.
 * Shifted digit labels differ from keyInfoUs, e.g. "№" on KB_3 and ";" on KB_4. KB_8 is the only
 * entry with an altgr label, "₽".
 */
val keyInfoRus = listOf(
    // Writing System Keys
    KeyInfo(Usage.KB_A, FuncCaps,"ф","Ф"),
    KeyInfo(Usage.KB_B, FuncCaps,"и","И"),
    KeyInfo(Usage.KB_C, FuncCaps,"с","С"),
    KeyInfo(Usage.KB_D, FuncCaps,"в","В"),
    KeyInfo(Usage.KB_E, FuncCaps,"у","У"),
    KeyInfo(Usage.KB_F, FuncCaps,"а","А"),
    KeyInfo(Usage.KB_G, FuncCaps,"п","П"),
    KeyInfo(Usage.KB_H, FuncCaps,"р","Р"),
    KeyInfo(Usage.KB_I, FuncCaps,"ш","Ш"),
    KeyInfo(Usage.KB_J, FuncCaps,"о","О"),
    KeyInfo(Usage.KB_K, FuncCaps,"л","Л"),
    KeyInfo(Usage.KB_L, FuncCaps,"д","Д"),
    KeyInfo(Usage.KB_M, FuncCaps,"ь","Ь"),
    KeyInfo(Usage.KB_N, FuncCaps,"т","Т"),
    KeyInfo(Usage.KB_O, FuncCaps,"щ","Щ"),
    KeyInfo(Usage.KB_P, FuncCaps,"з","З"),
    KeyInfo(Usage.KB_Q, FuncCaps,"й","Й"),
    KeyInfo(Usage.KB_R, FuncCaps,"к","К"),
    KeyInfo(Usage.KB_S, FuncCaps,"ы","Ы"),
    KeyInfo(Usage.KB_T, FuncCaps,"е","Е"),
    KeyInfo(Usage.KB_U, FuncCaps,"г","Г"),
    KeyInfo(Usage.KB_V, FuncCaps,"м","М"),
    KeyInfo(Usage.KB_W, FuncCaps,"ц","Ц"),
    KeyInfo(Usage.KB_X, FuncCaps,"ч","Ч"),
    KeyInfo(Usage.KB_Y, FuncCaps,"н","Н"),
    KeyInfo(Usage.KB_Z, FuncCaps,"я","Я"),
    KeyInfo(Usage.KB_1, FuncNoCaps,"1","!"),
    KeyInfo(Usage.KB_2, FuncNoCaps,"2","\""),
    KeyInfo(Usage.KB_3, FuncNoCaps,"3","№"),
    KeyInfo(Usage.KB_4, FuncNoCaps,"4",";"),
    KeyInfo(Usage.KB_5, FuncNoCaps,"5","%"),
    KeyInfo(Usage.KB_6, FuncNoCaps,"6",":"),
    KeyInfo(Usage.KB_7, FuncNoCaps,"7","?"),
    KeyInfo(Usage.KB_8, FuncNoCaps,"8","*","₽"),
    KeyInfo(Usage.KB_9, FuncNoCaps,"9","("),
    KeyInfo(Usage.KB_0, FuncNoCaps,"0",")"),
    KeyInfo(Usage.KB_Semicolon, FuncCaps,"ж","Ж"),
    KeyInfo(Usage.KB_Quotation, FuncCaps,"э","Э"),
    KeyInfo(Usage.KB_GraveAccent, FuncCaps,"ё","Ё"),
    KeyInfo(Usage.KB_Comma, FuncCaps,"б","Б"),
    KeyInfo(Usage.KB_Period, FuncCaps,"ю","Ю"),
    KeyInfo(Usage.KB_Division, FuncNoCaps,".",","),
    KeyInfo(Usage.KB_Minus, FuncNoCaps,"-","_"),
    KeyInfo(Usage.KB_Equal_and_Plus, FuncNoCaps,"=","+"),
    KeyInfo(Usage.KB_Bracket_Left, FuncCaps,"х","Х"),
    KeyInfo(Usage.KB_Bracket_Right, FuncCaps,"ъ","Ъ"),
    KeyInfo(Usage.KB_Slash, FuncNoCaps,"\\","/"),
    KeyInfo(Usage.KB_NonUs_Slash_Right, FuncNoCaps,"\\","/")
)

/**
 * Apple Russian table with four labels on every writing key. Keys that carry Cyrillic letters use
 * FuncAltGrCaps, and the digit and symbol keys use FuncAltGr. Positions differ from keyInfoRus:
 * "ё" sits on KB_Slash rather than KB_GraveAccent, KB_GraveAccent carries "]" and "[", and shifted
 * digit labels move, e.g. "%" on KB_4 and "." on KB_7. Many AltGr pairs repeat one character, such
 * as "®" twice on KB_R, or repeat the key's own letter, such as "ы" and "Ы" on KB_S. Some AltGr
 * labels are written as Unicode escapes. The two Alt keys close the list.
 */
val keyInfoRusApple = listOf(
    // Writing System Keys
    KeyInfo(Usage.KB_NonUs_Slash_Right, FuncAltGr,">","<","§","±"),
    KeyInfo(Usage.KB_GraveAccent, FuncAltGr,"]","[","]","["),
    KeyInfo(Usage.KB_1, FuncAltGr,"1","!","!","|"),
    KeyInfo(Usage.KB_2, FuncAltGr,"2","\"","@","“"),
    KeyInfo(Usage.KB_3, FuncAltGr,"3","№","#","£"),
    KeyInfo(Usage.KB_4, FuncAltGr,"4","%","$","€"),
    KeyInfo(Usage.KB_5, FuncAltGr,"5",":","%","∞"),
    KeyInfo(Usage.KB_6, FuncAltGr,"6",",","^","¬"),
    KeyInfo(Usage.KB_7, FuncAltGr,"7",".","&","¶"),
    KeyInfo(Usage.KB_8, FuncAltGr,"8",";","*","√"),
    KeyInfo(Usage.KB_9, FuncAltGr,"9","(","{","’"),
    KeyInfo(Usage.KB_0, FuncAltGr,"0",")","}","`"),
    KeyInfo(Usage.KB_Minus, FuncAltGr,"-","_","–","—"),
    KeyInfo(Usage.KB_Equal_and_Plus, FuncAltGr,"=","+","»","«"),
    KeyInfo(Usage.KB_Q, FuncAltGrCaps,"й","Й","\u0458","\u0408"),
    KeyInfo(Usage.KB_W, FuncAltGrCaps,"ц","Ц","џ","Џ"),
    KeyInfo(Usage.KB_E, FuncAltGrCaps,"у","У","ќ","Ќ"),
    KeyInfo(Usage.KB_R, FuncAltGrCaps,"к","К","®","®"),
    KeyInfo(Usage.KB_T, FuncAltGrCaps,"е","Е","†","†"),
    KeyInfo(Usage.KB_Y, FuncAltGrCaps,"н","Н","њ","Њ"),
    KeyInfo(Usage.KB_U, FuncAltGrCaps,"г","Г","ѓ","Ѓ"),
    KeyInfo(Usage.KB_I, FuncAltGrCaps,"ш","Ш","\u0455","\u0405"),
    KeyInfo(Usage.KB_O, FuncAltGrCaps,"щ","Щ","ў","Ў"),
    KeyInfo(Usage.KB_P, FuncAltGrCaps,"з","З","‘","’"),
    KeyInfo(Usage.KB_Bracket_Left, FuncAltGrCaps,"х","Х","“","”"),
    KeyInfo(Usage.KB_Bracket_Right, FuncAltGrCaps,"ъ","Ъ","ъ","Ъ"),
    KeyInfo(Usage.KB_Slash, FuncAltGrCaps,"ё","Ё","ё","Ё"),
    KeyInfo(Usage.KB_A, FuncAltGrCaps,"ф","Ф","ƒ","ƒ"),
    KeyInfo(Usage.KB_S, FuncAltGrCaps,"ы","Ы","ы","Ы"),
    KeyInfo(Usage.KB_D, FuncAltGrCaps,"в","В","ћ","Ћ"),
    KeyInfo(Usage.KB_F, FuncAltGrCaps,"а","А","÷","÷"),
    KeyInfo(Usage.KB_G, FuncAltGrCaps,"п","П","©","©"),
    KeyInfo(Usage.KB_H, FuncAltGrCaps,"р","Р","₽","₽"),
    KeyInfo(Usage.KB_J, FuncAltGrCaps,"о","О","°","•"),
    KeyInfo(Usage.KB_K, FuncAltGrCaps,"л","Л","љ","Љ"),
    KeyInfo(Usage.KB_L, FuncAltGrCaps,"д","Д","∆","∆"),
    KeyInfo(Usage.KB_Semicolon, FuncAltGrCaps,"ж","Ж","…","…"),
    KeyInfo(Usage.KB_Quotation, FuncAltGrCaps,"э","Э","э","Э"),
    KeyInfo(Usage.KB_Z, FuncAltGrCaps,"я","Я","ђ","Ђ"),
    KeyInfo(Usage.KB_X, FuncAltGrCaps,"ч","Ч","≈","≈"),
    KeyInfo(Usage.KB_C, FuncAltGrCaps,"с","С","≠","≠"),
    KeyInfo(Usage.KB_V, FuncAltGrCaps,"м","М","µ","µ"),
    KeyInfo(Usage.KB_B, FuncAltGrCaps,"и","И","и","И"),
    KeyInfo(Usage.KB_N, FuncAltGrCaps,"т","Т","™","™"),
    KeyInfo(Usage.KB_M, FuncAltGrCaps,"ь","Ь","~","~"),
    KeyInfo(Usage.KB_Comma, FuncAltGrCaps,"б","Б","≤","<"),
    KeyInfo(Usage.KB_Period, FuncAltGrCaps,"ю","Ю","≥",">"),
    KeyInfo(Usage.KB_Division, FuncAltGr,"/","?","“","„"),
    KeyInfo(Usage.KB_LeftAlt, FuncCtrlHold,"alt"),
    KeyInfo(Usage.KB_RightAlt, FuncCtrlHold,"alt"),
)
