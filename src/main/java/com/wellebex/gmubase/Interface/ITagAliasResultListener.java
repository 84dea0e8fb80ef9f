/*
 * Result of the operation: an error code, a message and the resulting tag set.
 */
package com.wellebex.gmubase.Interface;

import java.util.Set;

/**
 * Result of a push tag or alias operation.
 */
public interface ITagAliasResultListener {
	void result(int errorCode, String errorMessage, Set<String> tags);
}
