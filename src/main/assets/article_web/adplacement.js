// Puts an inline ad slot after paragraph adLocation of the body and reports where it is to the app.
(function () {
    var paragraphs = document.querySelectorAll("#article-body > p");
    var index = parseInt(adLocation, 10);
    if (!adTarget || isNaN(index) || paragraphs.length === 0) {
        return;
    }
    var slot = document.createElement("div");
    slot.className = "inline-ad";
    slot.setAttribute("data-ad-target", adTarget);
    var after = paragraphs[Math.min(index, paragraphs.length) - 1] || paragraphs[0];
    after.parentNode.insertBefore(slot, after.nextSibling);
    var box = slot.getBoundingClientRect();
    if (window.FrnNative) {
        FrnNative.onInlineAdsFound(Math.round(box.top + window.scrollY), Math.round(box.bottom + window.scrollY));
    }
})();
