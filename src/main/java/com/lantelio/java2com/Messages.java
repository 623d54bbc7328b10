/*
 * Holds the user-facing strings as public static fields, each initialised through decodeString,
 * and formats them with MessageFormat through the translate overloads. Java runs static
 * initialisers in textual order, so every string field is set first, then translator is fetched
 * from Manager.get with two classes loaded by name, and only then does the static block run. When
 * translator is non-null, that block walks the declared fields of the class held in managerClass
 * and replaces each String value with translator.textOf(fieldName, oldValue). Callers read the
 * fields directly and pass them as patterns to translate.
 */
package com.lantelio.java2com;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * This is a placeholder class for strings which appear in dialogs and error messages
 */
class Messages {

  /**
   * Each field keeps the value decodeString gives at class initialisation unless the static block
   * replaces it through reflection; the fields are not final, which is what lets Field.set
   * overwrite them.
   */
  public static String PRODUCT_VERSION                  = decodeString(""),
                       ABOUT                            = decodeString(""),
                       ABOUT_COPYRIGHT_1                = decodeString(""),
                       ABOUT_COPYRIGHT_2                = decodeString(""),
                       ABOUT_DIALOG_TITLE               = decodeString(""),
                       ABOUT_PRODUCT_NAME               = decodeString(""),
                       ABOUT_TOOL_NAME                  = decodeString(""),
                       ADD                              = decodeString(""),
                       ADD_CLASS_NAME_MAP               = decodeString(""),
                       ADD_MEMBER_NAME_MAP              = decodeString(""),
                       ADDING_TYPE                      = decodeString(""),
                       ANALYZING_CLASS                  = decodeString(""),
                       AUTO_SAVE_SETTINGS_ON_EXIT       = decodeString(""),
                       CANCEL                           = decodeString(""),
                       CANNOT_FIND_WRAPPER_FOR          = decodeString(""),
                       CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE = decodeString(""),
                       CHAR_EXPECTED                    = decodeString(""),
                       CLASS_DIALOG_TITLE               = decodeString(""),
                       CLOSE                            = decodeString(""),
                       CLOSE_TAG_NAME_NOT_MATCHED       = decodeString(""),
                       COM_NAME                         = decodeString(""),
                       COMPANY                          = decodeString(""),
                       CONTACT_EMAIL                    = decodeString(""),
                       CREATING_TYPE_LIB                = decodeString(""),
                       CREATING_WRAPPER_FOR             = decodeString(""),
                       DUMP_ANALYSIS                    = decodeString(""),
                       EXISTING_CLASSES_INTERFACES      = decodeString(""),
                       EXISTING_NAME_CHANGES            = decodeString(""),
                       GENERATE                         = decodeString(""),
                       GENERATED_WRAPPERS_WILL_NOT_COMPILE = decodeString(""),
                       INTERNAL_ERROR_TRANSLATING       = decodeString(""),
                       JAVA_CLASS_INTERFACE             = decodeString(""),
                       JAVA_CLASSES_AND_INTERFACES      = decodeString(""),
                       LICENSE_CODE                     = decodeString(""),
                       LICENSE_INFORMATION              = decodeString(""),
                       LOAD                             = decodeString(""),
                       LOAD_LICENSE_DIALOG_TITLE        = decodeString(""),
                       LOAD_SETTINGS                    = decodeString(""),
                       LOAD_SETTINGS_DIALOG_TITLE       = decodeString(""),
                       MAIN_DIALOG_TITLE                = decodeString(""),
                       MAIN_HELP_MESSAGE                = decodeString(""),
                       MEMBER                           = decodeString(""),
                       METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD = decodeString(""),
                       METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC = decodeString(""),
                       NAME_EXPECTED                    = decodeString(""),
                       NAME_OF_GENERATED_IDL_FILE       = decodeString(""),
                       NAMES                            = decodeString(""),
                       NAMES_DIALOG_TITLE               = decodeString(""),
                       NEW_NAME                         = decodeString(""),
                       OK                               = decodeString(""),
                       OUTPUT_DIRECTORY                 = decodeString(""),
                       OUTPUT_DIRECTORY_DIALOG_TITLE    = decodeString(""),
                       REMOVE                           = decodeString(""),
                       REMOVE_SELECTED                  = decodeString(""),
                       SAVE                             = decodeString(""),
                       SAVE_LICENSE_DIALOG_TITLE        = decodeString(""),
                       SAVE_SETTINGS                    = decodeString(""),
                       SAVE_SETTINGS_DIALOG_TITLE       = decodeString(""),
                       SETTINGS_FILE_NOT_EXIST          = decodeString(""),
                       SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED = decodeString(""),
                       SETTINGS_LOADED_FROM             = decodeString(""),
                       SETTINGS_SAVED_TO                = decodeString(""),
                       THERE_WERE_WARNINGS              = decodeString(""),
                       TYPE_LIBRARY_NAME_NOT_SPECIFIED  = decodeString(""),
                       TYPE_LIBRARY_NAME_NO_WHITESPACE  = decodeString(""),
                       UNEXPECTED_EXCEPTION             = decodeString(""),
                       UNEXPECTED_EXCEPTION_TEXT        = decodeString(""),
                       UNKNOWN_TH                       = decodeString(""),
                       WAS_GENERATED_BY_COM2JAVA        = decodeString(""),
                       YES                              = decodeString("");
  
  /**
   * Substitutes p1 for {0} in pattern; a single quote in the pattern starts quoted text, so a
   * literal apostrophe must be written twice, and a placeholder with no argument, such as {1}
   * here, stays in the output as written.
   */
  public static String translate(String pattern,Object p1) {
      return MessageFormat.format(pattern,p1);
  }
  
    public static String translate(String pattern,boolean p1) {
      return MessageFormat.format(pattern,new Boolean(p1));
    }
    
    /**
     * The int is boxed so MessageFormat formats it as a number in the default locale, so 1234 can
     * come out grouped as 1,234.
     */
    public static String translate(String pattern,int p1) {
      return MessageFormat.format(pattern,new Integer(p1));     
    }  
    
    /**
     * Fills {0} with p1 and {1} with p2; for the pattern "{0} of {1}" with 3 and 5 the result is
     * "3 of 5".
     */
    public static String translate(String pattern,int p1,int p2) {
      return MessageFormat.format(pattern,new Integer(p1),new Integer(p2));     
    }  
  
    public static String translate(String pattern,Object p1,Object p2) {
      return MessageFormat.format(pattern,p1,p2);
    }
    
    /**
     * The array is the argument list itself, so params[i] fills {i}, and elements with no matching
     * placeholder are ignored.
     */
    public static String translate(String pattern,Object[] params) {
      return MessageFormat.format(pattern,params);
    }

  /**
   * Cache for the class passed first to Manager.get and later reflected over; the ternary at each
   * use loads it once through loadClass and reuses it afterwards.
   */
  static Class managerClass;

  /**
   * Cache for the class passed second to Manager.get, filled the same way on first use.
   */
  static Class translatorClass;

  /**
   * Initialised after all string fields; a failed class lookup surfaces as NoClassDefFoundError,
   * and a null result makes the static block skip translation entirely.
   */
  private static Translate translator
   = (Translate)Manager.get(
    managerClass==null?
     (managerClass = loadClass(decodeString(""))):managerClass
    ,Messages.translatorClass==null?
     (Messages.translatorClass = loadClass(decodeString(""))):Messages.translatorClass);
  
  static {
    if (translator != null) {
    try {
      // By this point managerClass was already set by the translator initialiser, so the ternary
      // reuses it; getDeclaredFields includes private fields but not inherited ones.
      Field[] fields
       = (managerClass==null?( managerClass = loadClass(decodeString(""))):managerClass).getDeclaredFields();
      for (int i=0; i<fields.length; i++) {
        String name = fields[i].getName();
        // get(null) reads a static field's value; on an instance field it throws, which lands in
        // the catch below.
        Object value = fields[i].get(null);
        // Only String values are translated; null values and other types are skipped, since
        // instanceof is false for null.
        if (value instanceof String) {
          String origValue = (String)value;
          String newValue = translator.textOf(name, origValue);
          // Overwrites the static field in place, so every later read sees the translated text;
          // the lookup key is the field name, with the old value passed alongside.
          fields[i].set(null, newValue);
        }

      }
    } catch (Exception e) {
      // Any reflection or translator failure is rethrown unchecked; thrown from a static
      // initialiser it reaches the first user of Messages as ExceptionInInitializerError, and the
      // message joins the current INTERNAL_ERROR_TRANSLATING value with the exception's toString.
      throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
    }
    }
  }

  /**
   * Turns the checked ClassNotFoundException into NoClassDefFoundError, keeping its message, so it
   * can be called from field initialisers that cannot declare checked exceptions.
   */
  static Class loadClass(String c) {
    try { return Class.forName(c);
    } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage());}
  }
    /**
     * XORs each character with one of five fixed values chosen by its index modulo 5, so index 7
     * uses the third value and index 10 the first again; length is kept, and running the result
     * through the method again restores the input.
     */
    private static String decodeString(String line) {char[] string = line.toCharArray();
for (int n = string.length, c = 0; c < n; ++c) {string[c] ^= (c % 5 == 0 ? 108 : c % 5 == 1 ? 6 : c % 5 == 2 ? 95 : c % 5 == 3 ? 103 : 65);} return new String(string);
}
}
