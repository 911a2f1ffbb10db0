// SKELETON placeholder: compile-only, to be replaced by the real class.
package com.garvatec.frfa.billing.ui;
public class MainActivity extends androidx.appcompat.app.AppCompatActivity {}
