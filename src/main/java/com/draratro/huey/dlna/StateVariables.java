/*
 * Wraps an array of StateVar. The copy constructor deep-copies each element through StateVar's own
 * copy constructor, and free drops the array.
 */
package com.draratro.huey.dlna;

class StateVariables {
	private StateVar[] mVariables;

	StateVariables() {
		mVariables = new StateVar[0];
	}

	StateVariables(StateVariables sv) {
		int count = sv.mVariables.length;
		mVariables = new StateVar[count];
		for (int i = 0; i < count; i++) {
			mVariables[i] = new StateVar(sv.mVariables[i]);
		}
	}

	void free() {
		mVariables = null;
	}

	StateVar[] getVariables() {
		return mVariables;
	}
}
