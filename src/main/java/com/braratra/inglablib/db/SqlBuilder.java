package com.braratra.inglablib.db;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a SELECT statement. Named placeholders such as ":q1" in the conditions are replaced in
 * build by the value bound to them, as an SQLite quoted literal.
 */
public class SqlBuilder {

	private static final Pattern PLACEHOLDER = Pattern.compile(":\\w+");

	private String[] columns;
	private String from;
	private List<String> joins = new ArrayList<String>();
	private List<String> conditions = new ArrayList<String>();
	private List<String> orders = new ArrayList<String>();
	private Map<String, String> boundValues = new HashMap<String, String>();
	private String query;

	public static SqlBuilder newInstance() {
		return new SqlBuilder();
	}

	public SqlBuilder select(String... columns) {
		this.columns = columns;
		return this;
	}

	public SqlBuilder from(String table, String alias) {
		this.from = table + " " + alias;
		return this;
	}

	public SqlBuilder leftJoin(String fromAlias, String table, String alias, String condition) {
		joins.add(" LEFT JOIN " + table + " " + alias + " ON " + condition);
		return this;
	}

	public SqlBuilder where(String condition) {
		conditions.clear();
		conditions.add(condition);
		return this;
	}

	public SqlBuilder andWhere(String condition) {
		conditions.add(condition);
		return this;
	}

	public SqlBuilder orderBy(String column, boolean descending) {
		orders.add(column + (descending ? " DESC" : " ASC"));
		return this;
	}

	public SqlBuilder bindValue(String name, String value) {
		boundValues.put(name, value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value));
		return this;
	}

	/**
	 * Placeholders are replaced in one pass, so text of a bound value is never read as another
	 * placeholder.
	 */
	public SqlBuilder build() {
		StringBuilder sb = new StringBuilder("SELECT " + TextUtils.join(", ", columns) + " FROM " + from);
		for (String join : joins) {
			sb.append(join);
		}
		if (!conditions.isEmpty()) {
			sb.append(" WHERE ").append(TextUtils.join(" AND ", conditions));
		}
		if (!orders.isEmpty()) {
			sb.append(" ORDER BY ").append(TextUtils.join(", ", orders));
		}

		Matcher matcher = PLACEHOLDER.matcher(sb.toString());
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String value = boundValues.get(matcher.group());
			matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
		}
		matcher.appendTail(result);
		query = result.toString();
		return this;
	}

	public String getQuery() {
		return query;
	}
}
