// Stand-in for Urban Airship's com.urbanairship.iam.InAppMessage (Airship Android SDK): only a parameter type of the
// app's inapp.* interfaces; no member is called.
package com.urbanairship.iam;

public class InAppMessage {
}
