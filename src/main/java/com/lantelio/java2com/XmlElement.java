/*
 * Parses a small subset of XML by recursive descent over a shared PushbackReader: the constructor
 * consumes one whole element, from its opening '<' through its matching end tag, building a child
 * XmlElement for each nested tag. readChar sets currentChar and escaped, and the helpers peek by
 * reading a character and unreading it, so each step leaves the reader just before the next token.
 * Character data from anywhere between the element's tags is concatenated into text. Leading
 * processing instructions are skipped; comments and other declarations are not recognised.
 */
package com.lantelio.java2com;

import java.io.EOFException;
import java.io.IOException;
import java.io.PushbackReader;
import java.util.Hashtable;
import java.util.Vector;

class XmlElement
{

    String       tagName = "",
                 text = "";
    /**
     * Needs a pushback capacity of at least two, since the constructor unreads two characters in a
     * row before recursing; the default capacity of one is too small.
     */
    PushbackReader reader;
    char           currentChar;
    /**
     * True when currentChar came from an entity, so a decoded '<' counts as text and does not open
     * a tag.
     */
    boolean        escaped;
    Hashtable      attributes = new Hashtable();
    Vector         children = new Vector();

    void readChar()
    throws IOException {
        int ret = reader.read();
        if (ret == -1) throw new EOFException();
        currentChar = (char) ret;
        escaped = (currentChar=='&');
        if (escaped)
          readEntity();
    }

    /**
     * Reads the entity name up to ';' and accepts only one name, which becomes '<'; any other name
     * throws with the UNKNOWN_TH message, and end of input inside the entity throws EOFException.
     */
    void readEntity()
    throws IOException {
      String name = "";
      int ret = reader.read();
      if (ret == -1) throw new EOFException();
      currentChar = (char) ret;
      while (true) {
        if (currentChar==';') break;
        name+=currentChar;
        ret = reader.read();
        if (ret == -1) throw new EOFException();
        currentChar = (char) ret;
      } 
      if (name.equals(decodeString("")))
         currentChar='<';
      else throw new RuntimeException(Messages.translate(Messages.UNKNOWN_TH,name));
    }
    
    // basic xml stuff
    XmlElement(PushbackReader reader)
    throws IOException {
        this.reader = reader;

        skipProlog();

        // Trace for <a x="1"/>: skipProlog takes '<' and the name a, readAttributes stores x and
        // stops before '/', and the branch below consumes "/>" and returns with no children.
        readAttributes();

        readChar();
        if (currentChar == '/') {
            // an empty tag
            expectChar('>');
            return;
        } else {
            reader.unread(currentChar);
        }
        expectChar('>');

        while (true) {
            readChar();
            // An unescaped '<' opens either a child or the end tag; whitespace after it is skipped
            // before deciding which.
            if (currentChar == '<' && !escaped) {
                skipWhitespace();
                readChar();
                if (currentChar == '/') {
                    // end tag
                    readEndTag();
                    return;
                } else {
                    // Pushes back the peeked character and then '<', so the child constructor
                    // reads them in their original order.
                    reader.unread(currentChar);
                    reader.unread('<');
                    children.addElement(new XmlElement(reader));
                }
            } else {
                text += currentChar;
            }
        }
    }

    private void skipProlog()
    throws IOException {
        expectChar('<');
        readChar();
        if (currentChar == '?') {
            // Skips a processing instruction up to its first '>', then recurses so several may
            // precede the element.
            while (currentChar != '>') {
                readChar();
            }
            skipProlog();
            return;
        }
        reader.unread(currentChar);
        this.tagName = readName();
        skipWhitespace();
    }

    private void readAttributes()
    throws IOException {
        skipWhitespace();
        readChar();
        while (true) {
            // The terminating '/' or '>' is unread after the loop so the constructor sees it next.
            if (currentChar == '/' || currentChar == '>') {
                // we've reached attributes end
                break;
            }
            reader.unread(currentChar);
            String attrName = readName(), attrValue = "";
            expectChar('=');
            expectChar('"');
            // A value ends at the next double quote; entities inside it are decoded, single-quoted
            // values are not accepted, and a repeated attribute name overwrites the earlier value.
            while (true) {
                readChar();
                if (currentChar == '"') {
                    // attribute value reading finished
                    break;
                } else {
                    attrValue += currentChar;
                }
            }
            this.attributes.put(attrName, attrValue);
            skipWhitespace();
            readChar();
        }
        reader.unread(currentChar);
    }

    void readEndTag()
    throws IOException {
        String endTagName = readName();
        // Tags match only on the exact name; expectChar then allows whitespace before '>'.
        if (!endTagName.equals(this.tagName)) {
            throw new RuntimeException(Messages.translate(Messages.CLOSE_TAG_NAME_NOT_MATCHED,endTagName, this.tagName));
        }
        expectChar('>');
    }

    String readName()
    throws IOException {
        String  name = "";
        readChar();
        while (true) {
            // Names are letters, digits and underscores only, so a name such as a-b stops at '-',
            // and the next expectChar or readName then fails.
            if (Character.isLetterOrDigit(currentChar) || currentChar == '_') {
                name += currentChar;
            } else {
            
                if (currentChar == -1) throw new EOFException();
                
                reader.unread(currentChar);
                
                if (name.length() == 0) throw new RuntimeException(Messages.NAME_EXPECTED);
                
                return name;
            }
            readChar();
        }
    }

    void skipWhitespace()
    throws IOException {
        // Always reads at least one character, so calling this at end of input throws
        // EOFException; the first non-whitespace character is pushed back.
        readChar();
        while (true) {
            if (currentChar != -1 && Character.isWhitespace(currentChar)) {
                readChar();
            } else {
                reader.unread(currentChar);
                return;
            }
        }
    }

    void expectChar(char ch)
    throws IOException {
        // Whitespace before the expected character is allowed; anything else throws with
        // CHAR_EXPECTED filled with ch.
        skipWhitespace();
        readChar();
        if (currentChar != ch) {
            throw new RuntimeException(Messages.translate(Messages.CHAR_EXPECTED, new Character(ch)));
        }
    }
      /**
       * Same position-keyed XOR as in Messages, with its own five values.
       */
      private static String decodeString(String line) {char[] string = line.toCharArray();
for (int n = string.length, c = 0; c < n; ++c) {string[c] ^= (c % 5 == 0 ? 57 : c % 5 == 1 ? 85 : c % 5 == 2 ? 30 : c % 5 == 3 ? 117 : 83);} return new String(string);
}
}
