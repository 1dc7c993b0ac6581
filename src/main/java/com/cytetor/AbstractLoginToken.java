package com.cytetor;

import java.io.Serializable;

/**
 * Base of the login token kept in the session; it is stored in Redis, so it is serializable. The
 * application's own subclass adds its fields.
 */
public abstract class AbstractLoginToken implements Serializable {
}
