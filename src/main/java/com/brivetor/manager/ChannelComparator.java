package com.brivetor.manager;

import com.brivetor.channel.ChannelItem;

import java.util.Comparator;

/**
 * 채널 정렬 비교기.
 *
 * <p>채널 번호를 기준으로 두 채널 아이템을 비교하여 정렬 순서를 결정한다.
 * {@link java.util.Collections#sort(java.util.List, Comparator)} 에 전달하여
 * 오름차순으로 채널 목록을 정렬하는 용도로 사용된다.
 */
final class ChannelComparator implements Comparator {

    /**
     * 두 채널을 채널 번호 기준으로 비교한다.
     * <p>
     * 채널 번호 문자열을 {@link Integer#decode(String)} 로 정수로 변환한 뒤,
     * 숫자 크기를 비교한다.
     * </p>
     *
     * @param obj1 첫 번째 채널 아이템 (타입 캐스팅 전 {@link Object})
     * @param obj2 두 번째 채널 아이템 (타입 캐스팅 전 {@link Object})
     * @return {@code obj1} 의 채널 번호가 {@code obj2} 보다 작으면 {@code -1},
     *         크면 {@code 1}, 같으면 {@code 0}
     */
    @Override
    public final int compare(Object obj1, Object obj2) {
        int result;
        ChannelItem local1 = (ChannelItem) obj1;
        ChannelItem local2 = (ChannelItem) obj2;
        if (Integer.decode(local1.getNumber()) < Integer.decode(local2.getNumber())) {
            result = -1;
        } else {
            result = Integer.decode(local1.getNumber()) > Integer.decode(local2.getNumber()) ? 1 : 0;
        }
        return result;
    }

}
