// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa.billing;
import android.app.Application;
public class TrivialDriveRepository { public TrivialDriveRepository(Application a) {} }
