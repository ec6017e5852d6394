/*
 * Keeps a last-in, first-out list of attribute marks for nested styling. The static helpers read
 * the top, push and pop. Reading an empty stack falls back to the default mark, so callers get a
 * mark to copy even with nothing pushed.
 */
package com.talbeza.android.nfbookreader.aozora;

import java.util.ArrayList;

final class RendererAozora$AozoraAttributeStack
{
	final ArrayList marks;
	
	private RendererAozora$AozoraAttributeStack()
	{
		marks = new ArrayList();
	}

	RendererAozora$AozoraAttributeStack(final byte b)
	{
		this();
	}

	// Top of the stack, or the default mark when the stack is empty.
	static RendererAozora$AozoraAttributeMark access$000(final RendererAozora$AozoraAttributeStack stack)
	{
		if (stack.marks.isEmpty())
		{
			return RendererAozora$AozoraAttributeMark.DEFAULT;
		}
		return (RendererAozora$AozoraAttributeMark)stack.marks.get(stack.marks.size() - 1);
	}

	static void access$200(final RendererAozora$AozoraAttributeStack stack, final RendererAozora$AozoraAttributeMark mark)
	{
		stack.marks.add(mark);
	}

	/**
	 * Popping an empty stack does nothing instead of throwing, so an unmatched pop is harmless.
	 */
	static void access$300(final RendererAozora$AozoraAttributeStack stack)
	{
		if (!stack.marks.isEmpty())
		{
			stack.marks.remove(stack.marks.size() - 1);
		}
	}
}
