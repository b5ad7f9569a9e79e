package com.elvetra.libs.entry;

import java.io.Serializable;

/** A word category; travels in the "cate" extra. */
public class EntryCateLib implements Serializable {
}
