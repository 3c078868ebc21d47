// Stand-in for the host platform's like criterion, which is not available here.
package com.torneno.rdbms.hb;

import java.util.Locale;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.MatchMode;
import org.hibernate.engine.spi.TypedValue;

/**
 * SQL LIKE on a property, where %, _ and the escape character in the value match only themselves.
 */
public class AppianLikeExpression implements Criterion {
  private static final char ESCAPE = '!';

  private final String propertyName;
  private final String value;
  private final MatchMode matchMode;
  private final boolean ignoreCase;

  public AppianLikeExpression(String propertyName, String value, MatchMode matchMode, boolean ignoreCase) {
    this.propertyName = propertyName;
    this.value = value;
    this.matchMode = matchMode;
    this.ignoreCase = ignoreCase;
  }

  @Override
  public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
    String[] columns = criteriaQuery.getColumns(propertyName, criteria);
    if (columns.length != 1) {
      throw new HibernateException("Like may only be used with a single-column property: " + propertyName);
    }
    String column = ignoreCase ? criteriaQuery.getFactory().getDialect().getLowercaseFunction() + "(" + columns[0] + ")" : columns[0];
    return column + " like ? escape '" + ESCAPE + "'";
  }

  @Override
  public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
    String escaped = value.replace("" + ESCAPE, "" + ESCAPE + ESCAPE).replace("%", ESCAPE + "%").replace("_", ESCAPE + "_");
    String pattern = matchMode.toMatchString(escaped);
    return new TypedValue[] {
        criteriaQuery.getTypedValue(criteria, propertyName, ignoreCase ? pattern.toLowerCase(Locale.ROOT) : pattern) };
  }

  @Override
  public String toString() {
    return propertyName + (ignoreCase ? " ilike " : " like ") + matchMode.toMatchString(value);
  }
}
