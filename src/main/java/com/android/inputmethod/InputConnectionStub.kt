/*
 * An InputConnectionWrapper with no target connection, which only this class or its subclasses can
 * construct.
 */
package com.android.inputmethod

import android.view.inputmethod.InputConnectionWrapper

class InputConnectionStub protected constructor() : InputConnectionWrapper(null, false)
