/*
 * Holds no state; its only member is a public no-argument constructor.
 */
package com.prinevan.eatwhereman.domain.query;

@SuppressWarnings("unused")
public class BaseQuery {
    public BaseQuery() {}
}
