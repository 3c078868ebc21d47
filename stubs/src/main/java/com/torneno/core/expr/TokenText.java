// Stand-in for the host platform's expression language: one token with its position in the text.
package com.torneno.core.expr;

/** Lines are 1-based, columns 0-based; the end column is exclusive. The boolean arguments change nothing. */
public class TokenText {
  public enum TokenTextType { NAME, NUMBER, STRING, OPERATOR, ASSIGNMENT, COMMA, DOT, OPEN_PAREN, CLOSE_PAREN, OPEN_BRACE, CLOSE_BRACE }

  private final String text;
  private final TokenTextType type;
  private final int line;
  private final int column;
  private final int endLine;
  private final int endColumn;

  public TokenText(String text, TokenTextType type, int line, int column, int endLine, int endColumn) {
    this.text = text;
    this.type = type;
    this.line = line;
    this.column = column;
    this.endLine = endLine;
    this.endColumn = endColumn;
  }

  public int getLine() {
    return line;
  }

  public int getEndLine(boolean flag) {
    return endLine;
  }

  public int getBeginIndexColumn(boolean flag) {
    return column;
  }

  public int getEndIndexColumn(boolean flag) {
    return endColumn;
  }

  public TokenTextType getTokenType() {
    return type;
  }

  public String toString(boolean withPosition) {
    return withPosition ? text + "@" + line + ":" + column : text;
  }

  @Override
  public String toString() {
    return toString(true);
  }
}
