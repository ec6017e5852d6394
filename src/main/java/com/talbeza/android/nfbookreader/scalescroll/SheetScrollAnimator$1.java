package com.talbeza.android.nfbookreader.scalescroll;

/* synthetic */class SheetScrollAnimator$1 {
}
