// Stand-in for the URCap API type UserInterfaceAPI, written from this project's callers.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.domain.userinteraction.UserInteraction;

public interface UserInterfaceAPI {
	UserInteraction getUserInteraction();
}
