// Stand-in for the Answers kit of Fabric: handed to Fabric.with, does nothing.
package com.crashlytics.android.answers;

public class Answers {
}
