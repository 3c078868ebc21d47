// Stand-in for the host platform's expression language: splits an expression into tokens.
package com.torneno.core.expr;

import com.torneno.core.expr.TokenText.TokenTextType;
import com.torneno.core.expr.exceptions.ScriptException;

/**
 * Tokens: names (letters, digits, _; optionally "domain!name"), numbers (1, 2.5), strings ("a ""b"""),
 * operators + - * / & = <> < <= > >=, and ( ) { } , : . Whitespace separates tokens.
 */
public final class Lexer {
  private Lexer() {
  }

  public static Lex lexWithoutEvo(String text) {
    TokenCollection tokens = new TokenCollection();
    int i = 0;
    int line = 1;
    int lineStart = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      int start = i;
      int startLine = line;
      int col = i - lineStart;
      TokenTextType type;
      if (c == '\n') {
        line++;
        lineStart = ++i;
        continue;
      } else if (Character.isWhitespace(c)) {
        i++;
        continue;
      } else if (Character.isLetter(c) || c == '_') {
        i = name(text, i);
        if (i < text.length() && text.charAt(i) == '!') {
          domain(text.substring(start, i), line, col);
          if (i + 1 >= text.length() || !(Character.isLetter(text.charAt(i + 1)) || text.charAt(i + 1) == '_')) {
            throw error("a name after '!'", line, i - lineStart);
          }
          i = name(text, i + 1);
        }
        type = TokenTextType.NAME;
      } else if (Character.isDigit(c)) {
        while (i < text.length() && Character.isDigit(text.charAt(i))) i++;
        if (i + 1 < text.length() && text.charAt(i) == '.' && Character.isDigit(text.charAt(i + 1))) {
          i++;
          while (i < text.length() && Character.isDigit(text.charAt(i))) i++;
        }
        type = TokenTextType.NUMBER;
      } else if (c == '"') {
        i++;
        while (true) {
          if (i >= text.length()) throw error("a closing quote", startLine, col);
          char s = text.charAt(i++);
          if (s == '\n') {
            line++;
            lineStart = i;
          } else if (s == '"') {
            if (i < text.length() && text.charAt(i) == '"') i++;
            else break;
          }
        }
        type = TokenTextType.STRING;
      } else {
        String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
        if (two.equals("<>") || two.equals("<=") || two.equals(">=")) {
          i += 2;
          type = TokenTextType.OPERATOR;
        } else {
          i++;
          type = switch (c) {
            case '+', '-', '*', '/', '&', '=', '<', '>' -> TokenTextType.OPERATOR;
            case ':' -> TokenTextType.ASSIGNMENT;
            case ',' -> TokenTextType.COMMA;
            case '.' -> TokenTextType.DOT;
            case '(' -> TokenTextType.OPEN_PAREN;
            case ')' -> TokenTextType.CLOSE_PAREN;
            case '{' -> TokenTextType.OPEN_BRACE;
            case '}' -> TokenTextType.CLOSE_BRACE;
            default -> throw error("no '" + c + "'", line, col);
          };
        }
      }
      tokens.add(new TokenText(text.substring(start, i), type, startLine, col, line, i - lineStart));
    }
    return new Lex(tokens);
  }

  private static int name(String text, int i) {
    while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) i++;
    return i;
  }

  private static void domain(String prefix, int line, int col) {
    try {
      Domain.getDomain(prefix);
    } catch (IllegalArgumentException e) {
      throw error("a known domain instead of '" + prefix + "'", line, col);
    }
  }

  static ScriptException error(String expected, int line, int col) {
    return new ScriptException("Syntax error at line " + line + ", column " + col + ": expected " + expected);
  }
}
