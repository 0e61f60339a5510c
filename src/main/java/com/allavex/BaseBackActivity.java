package com.allavex;

// Base of the secondary screens (SBaseBackActivity); everything comes from BaseActivity.
public abstract class BaseBackActivity extends BaseActivity {
}
