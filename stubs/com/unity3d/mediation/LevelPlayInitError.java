// Stand-in for Unity LevelPlay (not available here).
package com.unity3d.mediation;

public class LevelPlayInitError {
}
