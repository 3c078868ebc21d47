// Stands in for the host platform's CSV log layout (the real one can't be had).
package com.torneno.common.logging;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.spi.LoggingEvent;

/**
 * Writes each logged List as one CSV row, the event time first; the header is the column names given (the
 * callers start them with "Timestamp"). Fields holding a comma, quote or line break are quoted.
 */
public class CsvLayout extends CsvHeaderLayout {

  public CsvLayout(List<String> columnNames, TimestampFormat timestampFormat) {
    super(columnNames, timestampFormat);
  }

  @Override
  public String format(LoggingEvent event) {
    List<Object> row = new ArrayList<>();
    row.add(event.getTimeStamp());
    Object message = event.getMessage();
    if (message instanceof Collection) {
      row.addAll((Collection<?>) message);
    } else {
      row.add(message);
    }
    return toCsvLine(row);
  }

  static String toCsvLine(Collection<?> fields) {
    StringBuilder line = new StringBuilder();
    for (Object field : fields) {
      String text = field == null ? "" : field.toString();
      if (text.matches("(?s).*[,\"\r\n].*")) {
        text = "\"" + text.replace("\"", "\"\"") + "\"";
      }
      line.append(text).append(',');
    }
    if (line.length() > 0) {
      line.setLength(line.length() - 1);
    }
    return line.append(LINE_SEP).toString();
  }
}
