package com.solnonia.vtlib.util;

// Intentionally empty.
class Placeholder {
}
