package com.privenex.hiddenappsdetector.logic;

// Empty placeholder class.
public abstract class a_2 {
}
